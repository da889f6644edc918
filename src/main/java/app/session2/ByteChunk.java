/*
 * Holds an int list and a byte array, both fixed at construction; the array is stored as passed.
 */
package app.session2;

public final class ByteChunk {
   public final int list;
   public final byte[] data;

   public ByteChunk(int list, byte[] data) {
      this.data = data;
      this.list = list;
   }
}
