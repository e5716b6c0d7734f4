/*
 * Holds three player fields plus a custom mapping that writes them in a fixed order and reads them
 * back in that same order. equals and hashCode compare all three fields and treat null strings
 * safely, so the tests can compare an object with its round-tripped copy.
 */
package cm.common.gdx.serialize;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;

import com.telrilin.DragRacing.api.PersistenceApi;

import java.io.IOException;

public class PlayerDataVariables2 {

  /**
   * Registered by the test storage in getStorage so that these objects can be stored.
   */
  public static SerializeHelper.ClassMapping<PlayerDataVariables2> mapping = PersistenceApi.asTest(new PlayerDataVariables2Mapping());
  public int playerSelectedCarIdx;
  public String userID;
  public String userName;


  private static class PlayerDataVariables2Mapping extends SerializeHelper.ClassMapping<PlayerDataVariables2> {
    public PlayerDataVariables2Mapping() {
      super(PlayerDataVariables2.class);
    }

    @Override
    public void write(PlayerDataVariables2 t, SerializeDataOutput output) throws IOException {
      output.writeInt(t.playerSelectedCarIdx);
      output.writeObject(t.userID);
      output.writeObject(t.userName);
    }

    @Override
    public PlayerDataVariables2 read(SerializeDataInput input) throws IOException {
      PlayerDataVariables2 t = new PlayerDataVariables2();
      t.playerSelectedCarIdx = input.readInt();
      // readObject returns Object, so the value is cast back to String.
      t.userID = (String) input.readObject();
      t.userName = (String) input.readObject();
      return t;
    }
  }

  @Override
  public String toString() {
    return "PlayerDataVariables2 [playerSelectedCarIdx=" + playerSelectedCarIdx + ", userID=" + userID + ", userName=" + userName + "]";
  }

  @Override
  public int hashCode() {
    // With idx 0 and both strings null: 31*1+0 = 31, 31*31+0 = 961, 961*31+0 = 29791.
    final int prime = 31;
    int result = 1;
    result = prime * result + playerSelectedCarIdx;
    result = prime * result + ((userID == null) ? 0 : userID.hashCode());
    result = prime * result + ((userName == null) ? 0 : userName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Requires the exact same class, so a subclass instance is never equal.
    if (getClass() != obj.getClass()) return false;
    PlayerDataVariables2 other = (PlayerDataVariables2) obj;
    if (playerSelectedCarIdx != other.playerSelectedCarIdx) return false;
    if (userID == null) {
      if (other.userID != null) return false;
    } else if (!userID.equals(other.userID)) return false;
    if (userName == null) {
      if (other.userName != null) return false;
    } else if (!userName.equals(other.userName)) return false;
    return true;
  }


}
