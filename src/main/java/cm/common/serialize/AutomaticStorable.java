package cm.common.serialize;

/*
 * интерфейс для маркировки
 */
public interface AutomaticStorable {
}
