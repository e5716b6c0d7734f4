/*
 * Joins the id getter and setter into one readable, writable contract.
 */
package cm.common.util.array;

public interface IdItem extends IdGetter, IdSetter {}
