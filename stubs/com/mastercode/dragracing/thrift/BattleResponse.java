// Stands in for the race server's thrift struct that carries one race's data (field 1, binary "race").
package com.mastercode.dragracing.thrift;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class BattleResponse implements TBase<BattleResponse, BattleResponse._Fields> {
    private static final TStruct STRUCT_DESC = new TStruct("BattleResponse");
    private static final TField RACE_FIELD_DESC = new TField("race", TType.STRING, (short) 1);

    public enum _Fields implements TFieldIdEnum {
        RACE((short) 1, "race");

        private final short id;
        private final String name;

        _Fields(short id, String name) {
            this.id = id;
            this.name = name;
        }

        public short getThriftFieldId() {
            return id;
        }

        public String getFieldName() {
            return name;
        }
    }

    private byte[] race;

    public BattleResponse() {
    }

    public BattleResponse(byte[] race) {
        this.race = race;
    }

    public byte[] getRace() {
        return race;
    }

    public void setRace(byte[] race) {
        this.race = race;
    }

    public _Fields fieldForId(int fieldId) {
        return fieldId == 1 ? _Fields.RACE : null;
    }

    public boolean isSet(_Fields field) {
        return race != null;
    }

    public Object getFieldValue(_Fields field) {
        return race;
    }

    public void setFieldValue(_Fields field, Object value) {
        race = value instanceof ByteBuffer ? TBaseHelper.byteBufferToByteArray((ByteBuffer) value) : (byte[]) value;
    }

    public BattleResponse deepCopy() {
        return new BattleResponse(race == null ? null : race.clone());
    }

    public void clear() {
        race = null;
    }

    public int compareTo(BattleResponse other) {
        if (race == null || other.race == null) {
            return race == other.race ? 0 : (race == null ? -1 : 1);
        }
        return TBaseHelper.compareTo(race, other.race);
    }

    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                race = TBaseHelper.byteBufferToByteArray(in.readBinary());
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    public void write(TProtocol out) throws TException {
        out.writeStructBegin(STRUCT_DESC);
        if (race != null) {
            out.writeFieldBegin(RACE_FIELD_DESC);
            out.writeBinary(ByteBuffer.wrap(race));
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }
}
