/*
 * One save format: load reads its payload and save writes it.
 */
package cm.common.serialize;

import java.io.IOException;

public interface StorableItem {

	void load(SerializeDataInput sda) throws IOException;

	void save(SerializeDataOutput sdo) throws IOException;

}
