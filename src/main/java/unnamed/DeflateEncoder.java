/*
 * Collects literals and back-references for one block of DEFLATE output, then writes that block
 * through a BitWriter in stored, fixed-code or dynamic-code form. Callers feed addLiteral and
 * addMatch, which record each symbol and raise frequencies in the literal and distance HuffmanTree
 * objects. Callers must watch the true return or isFull for the 16384-symbol limit. writeBlock
 * builds the trees from those counts, compares the cost of the forms and emits one, and
 * writeCompressed replays the recorded symbols with the chosen codes. Each write path ends in
 * reset, so counts and buffers start empty for the next block.
 */
package unnamed;

final class DeflateEncoder
{

    BitWriter output;
    private HuffmanTree literalTree;
    private HuffmanTree distanceTree;
    private HuffmanTree codeLengthTree;
    /**
     * Distance per buffered symbol; 0 marks a literal, and any other value means the same entry of
     * symbols holds a match length minus 3.
     */
    private short[] matchDistances;
    /**
     * Literal byte or match length minus 3, stored signed and read back with & 255 so values 0 to
     * 255 survive.
     */
    private byte[] symbols;
    private int symbolCount;
    /**
     * Extra length and distance bits for the buffered matches, added to both cost estimates in
     * writeBlock because they cost the same under fixed and dynamic codes.
     */
    private int extraBits;
    /**
     * Send order of the 19 code-length-code lengths in a dynamic header; writeBlock trims zero
     * lengths from the end of this order.
     */
    private static final int[] codeLengthOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    private static short[] fixedLiteralCodes = new short[286];
    private static byte[] fixedLiteralLengths = new byte[286];
    private static short[] fixedDistanceCodes;
    private static byte[] fixedDistanceLengths;

    static short reverseBits(int bits)
    {
        String reversedNibbles = "\000\010\004\014\002\012\006\016\001\011\005\015\003\013\007\017";

        // Each of the four 4-bit groups indexes the table, and the entries land in swapped
        // positions: the lowest group's entry goes to bits 12-15 and the highest group's to bits
        // 0-3. The top group is not masked, so the input must fit in 16 bits.
        return (short)((reversedNibbles.charAt(bits & 15) << 12) | (reversedNibbles.charAt(bits >> 4 & 15) << 8) | (reversedNibbles.charAt(bits >> 8 & 15) << 4) | (reversedNibbles.charAt(bits >> 12)));
    }

    public DeflateEncoder(BitWriter writer)
    {
        output = writer;
        // Sized for 286 literal/length, 30 distance and 19 code-length symbols; the second
        // arguments 257, 1 and 4 match the amounts subtracted from the counts written in a dynamic
        // header.
        literalTree = new HuffmanTree(this,  286,  257,  15);
        distanceTree = new HuffmanTree(this,  30,  1,  15);
        codeLengthTree = new HuffmanTree(this,  19,  4,  7);
        matchDistances = new short[16384];
        symbols = new byte[16384];
    }

    public final void reset()
    {
        symbolCount = 0;
        extraBits = 0;
        literalTree.reset();
        distanceTree.reset();
        codeLengthTree.reset();
    }

    /**
     * Maps a match length minus 3 (0 to 255) to a literal/length symbol: each halving while the
     * value is at least 8 adds 4 to the base 257. For 20: 20 to 10 gives 261, 10 to 5 gives 265,
     * result 270. The value 255 is taken out first and gets 285.
     */
    private static int lengthCode(int length)
    {
        if(length == 255)
        {
            return 285;
        }

        int code = 257;

        for(; length >= 8; length >>= 1)
        {
            code += 4;
        }

        return code + length;
    }

    /**
     * Maps a distance minus 1 to a distance symbol, adding 2 per halving. For 100, five halvings
     * reach 3 with code 10, giving 13; for 5, one halving reaches 2, giving 4.
     */
    private static int distanceCode(int distance)
    {
        int code = 0;

        for(; distance >= 4; distance >>= 1)
        {
            code += 2;
        }

        return code + distance;
    }

    /**
     * Uses the trees' current codes, so writeBlock must install or assign codes first; the closing
     * symbol 256 is the one writeBlock counted in advance.
     */
    private void writeCompressed()
    {
        for(int i = 0; i < symbolCount; i++)
        {
            int lengthExtra;
            int distanceExtra;
            int s = symbols[i] & 255;
            int d = matchDistances[i] - 1;

            if(matchDistances[i] != 0)
            {
                int lCode = lengthCode(s);
                literalTree.writeSymbol(lCode);

                // Extra length bits are (code - 261) / 4, written only for 1 to 5, so codes below
                // 265 and code 285 carry none; s = 10 gives code 266 and one bit, 10 & 1.
                if((lengthExtra = (lCode - 261) / 4) > 0 && lengthExtra <= 5)
                {
                    this.output.writeBits(s & (1 << lengthExtra) - 1, lengthExtra);
                }

                int dCode = distanceCode(d);
                this.distanceTree.writeSymbol(dCode);

                // Extra distance bits are code / 2 - 1; d = 100 gives code 13, so five bits carry
                // 100 & 31 = 4.
                if((distanceExtra = dCode / 2 - 1) > 0)
                {
                    this.output.writeBits(d & (1 << distanceExtra) - 1, distanceExtra);
                }
            }
            else
            {
                literalTree.writeSymbol(s);
            }
        }

        literalTree.writeSymbol(256);
    }

    // Writes the data as an uncompressed block
    public final void writeStored(byte[] buf,  int start,  int len,  boolean eof)
    {
        // Header value is the eof flag with block type 0; pending bits are flushed before the
        // length and its complement, then the raw bytes follow.
        this.output.writeBits(eof ? 1 : 0, 3);
        this.output.flushBits();
        this.output.writeShort(len);
        this.output.writeShort(~len);
        this.output.writeBytes(buf, start, len);
        this.reset();
    }

    // Writes the block stored, with fixed codes or with dynamic codes, whichever is shortest
    public final void writeBlock(byte[] buf, int start, int len, boolean eof)
    {
        // Counts the end-of-block symbol that writeCompressed always emits, so the built tree
        // gives it a code.
        literalTree.frequencies[256]++;
        literalTree.buildTree();
        distanceTree.buildTree();
        // The code-length tree counts how the other two trees' lengths will be encoded, so it can
        // only be built after them.
        literalTree.countLengthCodes(codeLengthTree);
        distanceTree.countLengthCodes(codeLengthTree);
        codeLengthTree.buildTree();
        int blTypeCnt = 4;

        // Walks the send order from its end and stops at the first nonzero length, leaving at
        // least 4; if position 10 is the last nonzero one, blTypeCnt becomes 11.
        for(int k = 18; k > blTypeCnt; k--)
        {
            if(codeLengthTree.codeLengths[codeLengthOrder[k]] > 0)
            {
                blTypeCnt = k + 1;
            }
        }

        // Dynamic cost in bits: 14 for the three count fields (5 + 5 + 4), 3 per sent
        // code-length-code length, the encoded trees and data, and extra bits.
        int opt_len = 14 + blTypeCnt * 3 + codeLengthTree.weightedLength() + literalTree.weightedLength() + distanceTree.weightedLength() + this.extraBits;
        int static_len = this.extraBits;

        for(int i = 0; i < 286; i++)
        {
            static_len += literalTree.frequencies[i] * fixedLiteralLengths[i];
        }

        for(int j = 0; j < 30; j++)
        {
            static_len += distanceTree.frequencies[j] * fixedDistanceLengths[j];
        }

        // Ties go to the fixed form; from here opt_len is the cheaper of the two.
        if(opt_len >= static_len)
        {
            opt_len = static_len;
        }

        // opt_len >> 3 turns bits into bytes; storing costs len bytes plus 4 for the length
        // fields, and a negative start rules it out.
        if(start >= 0 && len + 4 < opt_len >> 3)
        {
            writeStored(buf, start, len, eof);
            return;
        }

        if(opt_len == static_len)
        {
            // Header value is type 1 times 2 plus the eof flag.
            this.output.writeBits(2 + (eof ? 1 : 0), 3);
            literalTree.setCodes(fixedLiteralCodes, fixedLiteralLengths);
            distanceTree.setCodes(fixedDistanceCodes, fixedDistanceLengths);
            writeCompressed();
            this.reset();
            return;
        }

        // Header value is type 2 times 2 plus eof, followed by the literal and distance counts
        // minus 257 and 1, the trimmed count minus 4, the code-length-code lengths in send order,
        // and both trees' lengths encoded with the code-length tree.
        this.output.writeBits(4 + (eof ? 1 : 0), 3);
        codeLengthTree.assignCodes();
        literalTree.assignCodes();
        distanceTree.assignCodes();
        this.output.writeBits(literalTree.activeCount - 257, 5);
        this.output.writeBits(distanceTree.activeCount - 1, 5);
        this.output.writeBits(blTypeCnt - 4, 4);

        for(int n = 0; n < blTypeCnt; n++)
        {
            this.output.writeBits(codeLengthTree.codeLengths[codeLengthOrder[n]], 3);
        }

        literalTree.writeLengths(codeLengthTree);
        distanceTree.writeLengths(codeLengthTree);
        writeCompressed();
        this.reset();
    }

    /**
     * writeBlock must run once this is true; another add would index past the 16384-entry arrays.
     */
    public final boolean isFull()
    {
        if(this.symbolCount == 16384)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true when this add filled the buffer.
     */
    public final boolean addLiteral(int literal)
    {
        matchDistances[symbolCount] = 0;
        symbols[symbolCount++] = (byte)literal;
        literalTree.frequencies[literal]++;

        if(symbolCount == 16384)
        {
            return true;
        }

        return false;
    }

    /**
     * Expects length 3 to 258 so length - 3 fits lengthCode, and distance at least 1, since a
     * stored 0 reads back as a literal. Extra bits are counted for length codes 265 to 284 and
     * distance codes from 4, mirroring writeCompressed.
     */
    public final boolean addMatch(int distance, int length)
    {
        matchDistances[symbolCount] = (short)distance;
        symbols[symbolCount++] = (byte)(length - 3);
        int code = lengthCode(length - 3);
        literalTree.frequencies[code]++;

        if(code >= 265 && code < 285)
        {
            this.extraBits += (code - 261) / 4;
        }

        code = distanceCode(distance - 1);
        distanceTree.frequencies[code]++;

        if(code >= 4)
        {
            this.extraBits += code / 2 - 1;
        }

        if(symbolCount == 16384)
        {
            return true;
        }

        return false;
    }

    static
    {
        // Fills the fixed tables in four ranges: 0-143 get 8-bit codes from 48, 144-255 9-bit
        // codes from 400, 256-279 7-bit codes from 0, and 280-285 8-bit codes from 192. Each code
        // is shifted so its top bit sits at bit 15 before reverseBits.
        int i = 0;

        while(i < 144)
        {
            fixedLiteralCodes[i] = reverseBits((i + 48) << 8);
            fixedLiteralLengths[i++] = 8;
        }

        while(i < 256)
        {
            fixedLiteralCodes[i] = reverseBits((i + 256) << 7);
            fixedLiteralLengths[i++] = 9;
        }

        while(i < 280)
        {
            fixedLiteralCodes[i] = reverseBits((i - 256) << 9);
            fixedLiteralLengths[i++] = 7;
        }

        while(i < 286)
        {
            fixedLiteralCodes[i] = reverseBits((i - 88) << 8);
            fixedLiteralLengths[i++] = 8;
        }

        fixedDistanceCodes = new short[30];
        fixedDistanceLengths = new byte[30];

        // Every distance symbol gets a 5-bit code equal to its index.
        for(int j = 0; j < 30; j++)
        {
            fixedDistanceCodes[j] = reverseBits(j << 11);
            fixedDistanceLengths[j] = 5;
        }
    }
}
