/*
 * Value object for one gift event, whose count can grow as duplicate gifts are merged into it.
 */
package gift.queue;

import app.util2.CommonUtils;

public class GiftModel {
  private int count;
  private String type;
  private String imageUrl;
  private String key;
  private String label;

  public GiftModel(int count, String type, String imageUrl, String key, String label) {
    this.count = count;
    this.type = type;
    this.imageUrl = imageUrl;
    this.key = key;
    this.label = label;
  }
  public void addCount(int count) {
    // Adds rather than replaces, so a negative argument lowers the count.
    this.count = getCount() + count;
  }

  public int getCount() {
    return count;
  }

  public String getType() {
    return type;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  /*
  * we need to add the number of gifts if it matches scope;
  * */
  @Override public boolean equals(Object obj) {
    if (obj instanceof GiftModel) {
      // Two models are equal only when both key and type are non-empty and equal. A model with an
      // empty key or type equals nothing, not even itself. Non-GiftModel arguments fall back to
      // Object.equals.
      if (CommonUtils.isNotEmptyText(key)
        && key.equals(((GiftModel) obj).getKey())
        && CommonUtils.isNotEmptyText(type)
        && type.equals(((GiftModel) obj).getType())){
        return true;
      } else {
        return false;
      }
    } else {
      return super.equals(obj);
    }
  }
}
