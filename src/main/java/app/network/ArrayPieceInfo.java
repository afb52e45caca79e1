/*
 * Supplies a fixed piece description in which every piece gets the value 100, with the default
 * strategy, priority 0, no mask or flags, and no limit.
 */
package app.network;

import org.json.JSONArray;
import org.json.JSONException;

final class ArrayPieceInfo implements Sources {

  private JSONArray pieceArray;

  @Override
  public CacheInfo.Strategy getStrategy(int max) {
    return DEFAULT;
  }

  @Override
  public JSONArray getArray(int pieceCount) throws JSONException {
    JSONArray array = this.pieceArray;
    // The array is rebuilt only when it is absent or sized for a different count. For example, a
    // call with 4 after a call with 3 stores and returns a fresh [100, 100, 100, 100].
    if (array == null || array.length() != pieceCount) {
      array = new JSONArray();
      for (int i = 0; i < pieceCount; i++) {
        array.put(100);
      }
      this.pieceArray = array;
    }
    return array;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public boolean[] getMask() {
    return null;
  }

  @Override
  public boolean[] getFlags() {
    return null;
  }

  @Override
  public boolean isUnlimited() {
    return true;
  }
}
