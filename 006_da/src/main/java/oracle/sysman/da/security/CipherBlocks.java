package oracle.sysman.da.security;

/**
 *
 *   Walks a byte array in 8-byte blocks: nextBlock hands out a copy of the
 *   next block and storeBlock writes the processed block back in its place.
 */
public class CipherBlocks {
    private static final int BLOCK_SIZE = 8;

    private byte[] blocks;
    /** Offset of the block last handed out by nextBlock */
    private int current = -BLOCK_SIZE;

    public CipherBlocks(byte[] in) {
        blocks = (byte[]) in.clone();
    }

    public byte[] nextBlock() {
        current += BLOCK_SIZE;
        byte[] b = new byte[BLOCK_SIZE];
        System.arraycopy(blocks, current, b, 0, Math.min(BLOCK_SIZE, blocks.length - current));
        return b;
    }

    public void storeBlock(byte[] b) {
        System.arraycopy(b, 0, blocks, current, Math.min(BLOCK_SIZE, blocks.length - current));
    }

    public byte[] toByteArray() {
        return blocks;
    }
}
