/*
 * Contract for each cloud-save chunk: save() persists locally, save(output) writes the chunk bytes
 * for upload, load reads them back, and clear empties the data.
 */
package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;

public interface IStorage {

    public void save();

    public void save(SerializeDataOutput dataOutput);

    public void clear();

    public void load(SerializeDataInput dataInput);

}
