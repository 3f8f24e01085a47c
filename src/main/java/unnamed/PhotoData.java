/*
 * Immutable value holding a photo's path and pixel width and height. Equality and hashing use all
 * three fields, so equal photos act as one key in hash-based collections.
 */
package unnamed;

public final class PhotoData {

    public final int width;

    public final int height;

    public final String path;

    public PhotoData(String path, int width, int height) {
        this.width = width;
        this.height = height;
        this.path = path;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhotoData)) {
            return false;
        }
        PhotoData photoData = (PhotoData) obj;
        // Equality compares width, height and path, the same fields that hashCode mixes in.
        return this.width == photoData.width && this.height == photoData.height
                && this.path.contentEquals(photoData.path);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes width, then height, then path with multiplier 31: width 2 and height 3 give (3 +
        // 2*31)*31 = 2015, plus path.hashCode().
        return this.path.hashCode() + ((Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Data(width=" + this.width + ", height=" + this.height + ", path=" + this.path + ")";
    }
}
