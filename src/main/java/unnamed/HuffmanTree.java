/*
 * Builds a length-limited Huffman code over a fixed symbol range and writes symbols and
 * code-length tables to the encoder's output BitWriter. Callers fill frequencies, then buildTree
 * merges symbols through a min-heap and calls buildCodeLengths, which clamps depths to maxBits and
 * repairs the length counts. assignCodes then turns lengthCounts and codeLengths into canonical
 * codes for writeSymbol, and setCodes installs ready-made tables instead. countLengthCodes and
 * writeLengths walk codeLengths with the same run splitting, first to fill another tree's
 * frequencies and then to emit through that tree, so both must see the same codeLengths and
 * activeCount.
 */
package unnamed;

final class HuffmanTree {
    /**
     * Per-symbol counts. reset zeroes them, and the array length fixes the symbol range.
     */
    short[] frequencies;
    private short[] codes;
    /**
     * Code length per symbol in bits, 0 for unused; filled by buildCodeLengths or setCodes.
     */
    byte[] codeLengths;
    /**
     * lengthCounts[i] counts the symbols whose code is i + 1 bits long.
     */
    private int[] lengthCounts;
    private int minCount;
    /**
     * Number of symbols written in tables: the last used symbol plus one, but at least minCount.
     */
    int activeCount;
    private int maxBits;
    private final DeflateEncoder encoder;
    
    HuffmanTree(DeflateEncoder encoder, int size, int minCount, int maxBits) {
        this.encoder = encoder;
        this.minCount = minCount;
        this.maxBits = maxBits;
        this.frequencies = new short[size];
        this.lengthCounts = new int[maxBits];
    }
    
    final void reset() {
        for(int i = 0; i < this.frequencies.length; ++i) {
            this.frequencies[i] = 0;
        }
        
        this.codes = null;
        this.codeLengths = null;
    }
    
    /**
     * Needs codes from assignCodes or setCodes; the mask keeps the short's sign extension from
     * setting bits above 16.
     */
    final void writeSymbol(int symbol) {
        this.encoder.output.writeBits(this.codes[symbol] & 0xffff, this.codeLengths[symbol]);
    }
    
    final void setCodes(short[] codes, byte[] codeLengths) {
        this.codes = codes;
        this.codeLengths = codeLengths;
    }
    
    public final void assignCodes() {
        int[] nextCode = new int[this.maxBits];
        int code = 0;
        this.codes = new short[this.frequencies.length];
        
        int index;
        // nextCode[i] is the first code of length i + 1, left-aligned in 16 bits, and each code of
        // length L takes 1 << (16 - L) of that space. With two symbols of length 1, nextCode[0] is
        // 0 and the running code reaches 65536.
        for(index = 0; index < this.maxBits; ++index) {
            nextCode[index] = code;
            code += this.lengthCounts[index] << 15 - index;
        }
        
        // Symbols of one length take that length's codes in index order: the two length-1 symbols
        // above get 0 and 32768 before reverseBits. Symbols at or past activeCount keep code 0.
        for(index = 0; index < this.activeCount; ++index) {
            byte length;
            if((length = this.codeLengths[index]) > 0) {
                this.codes[index] = DeflateEncoder.reverseBits(nextCode[length - 1]);
                nextCode[length - 1] += 1 << 16 - length;
            }
        }
        
    }
    
    /**
     * nodes holds two ints per node: a leaf is (symbol, -1) and an internal node is (left child,
     * right child). Children are stored before their parent, so the root is last.
     */
    private void buildCodeLengths(int[] nodes) {
        this.codeLengths = new byte[this.frequencies.length];
        int nodeCount = nodes.length / 2;
        int leafCount = (nodeCount + 1) / 2;
        int overflow = 0;
        
        int index;
        for(index = 0; index < this.maxBits; ++index) {
            this.lengthCounts[index] = 0;
        }
        
        int[] depths = new int[nodeCount];
        depths[nodeCount - 1] = 0;
        
        int depth;
        // Walking from the root down sets each child's depth from its parent's; children that
        // would go past maxBits are clamped there, and overflow counts each such parent.
        for(index = nodeCount - 1; index >= 0; --index) {
            if(nodes[index * 2 + 1] != -1) {
                if((depth = depths[index] + 1) > this.maxBits) {
                    depth = this.maxBits;
                    ++overflow;
                }
                
                int left = nodes[index * 2];
                depths[nodes[index * 2 + 1]] = depth;
                depths[left] = depth;
            } else {
                depth = depths[index];
                // A leaf's depth is at least 1 because the tree has two or more leaves.
                ++this.lengthCounts[depth - 1];
                this.codeLengths[nodes[index * 2]] = (byte)depths[index];
            }
        }
        
        if(overflow == 0) {
            return;
        } else {
            index = this.maxBits - 1;
            
            // Move codes from shorter lengths down until no length exceeds maxBits
            while(true) {
                // Finds the deepest length below maxBits that still has codes (the pre-decrement
                // starts at maxBits - 2), then pushes codes one level deeper; each move frees 1 <<
                // (maxBits - 1 - index) units at the longest length, taken off overflow.
                while(this.lengthCounts[--index] == 0) {
                    ;
                }
                
                do {
                    --this.lengthCounts[index];
                    ++this.lengthCounts[++index];
                } while((overflow -= 1 << this.maxBits - 1 - index) > 0 && index < this.maxBits - 1);
                
                if(overflow > 0) {
                    continue;
                }
                
                // A negative overflow means too much room was freed, so that many codes move from
                // the longest length up to the next shorter one.
                this.lengthCounts[this.maxBits - 1] += overflow;
                this.lengthCounts[this.maxBits - 2] -= overflow;
                // Child entries of internal nodes, read from the first merged node onward, yield
                // leaves in merge order, lowest weights first, and these receive the longest
                // lengths first.
                index = leafCount * 2;
                
                for(depth = this.maxBits; depth != 0; --depth) {
                    int remaining = this.lengthCounts[depth - 1];
                    while(remaining > 0) {
                        int node = 2 * nodes[index++];
                        if(nodes[node + 1] == -1) {
                            this.codeLengths[nodes[node]] = (byte)depth;
                            --remaining;
                        }
                    }
                }
                
                return;
            }
        }
    }
    
    final void buildTree() {
        int length = this.frequencies.length;
        int[] heap = new int[length];
        int heapSize = 0;
        int maxCode = 0;
        
        // Symbols with nonzero frequency go into an array min-heap keyed on frequency; maxCode
        // ends as the highest such symbol.
        for(int symbol = 0; symbol < length; ++symbol) {
            short frequency;
            if((frequency = this.frequencies[symbol]) != 0) {
                int pos;
                int parent;
                for(pos = heapSize++; pos > 0 && this.frequencies[heap[parent = (pos - 1) / 2]] > frequency; pos = parent) {
                    heap[pos] = heap[parent];
                }
                
                heap[pos] = symbol;
                maxCode = symbol;
            }
        }
        
        // At least two codes are needed to build a tree
        while(heapSize < 2) {
            int symbol;
            // Padding adds zero-frequency symbols: with none used it adds 1 and 2, with only
            // symbol 0 it adds 1, and with only symbol 5 it adds 0.
            if(maxCode < 2) {
                symbol = ++maxCode;
            } else {
                symbol = 0;
            }
            
            heap[heapSize++] = symbol;
        }
        
        this.activeCount = Math.max(maxCode + 1, this.minCount);
        int nodeCount = heapSize;
        // A tree over n leaves has 2n - 1 nodes, so nodes needs 4n - 2 ints and weights needs 2n -
        // 1.
        int[] nodes = new int[heapSize * 4 - 2];
        int[] weights = new int[heapSize * 2 - 1];
        
        for(int i = 0; i < heapSize; ++i) {
            int symbol = heap[i];
            nodes[i * 2] = symbol;
            nodes[i * 2 + 1] = -1;
            // Frequency sits above bit 8 and subtree depth in the low byte, 0 for leaves.
            weights[i] = this.frequencies[symbol] << 8;
            heap[i] = i;
        }
        
        // Each pass removes the lightest node by sifting the hole down and re-inserting the last
        // entry, reads the new lightest as second, then overwrites the root with the merged node
        // and sifts it into place.
        do {
            int first = heap[0];
            --heapSize;
            int last = heap[heapSize];
            
            int pos = 0;
            for(int child = 1; child < heapSize; child = (child << 1) + 1) {
                if(child + 1 < heapSize && weights[heap[child]] > weights[heap[child + 1]]) {
                    ++child;
                }
                heap[pos] = heap[child];
                pos = child;
            }
            
            int lastWeight = weights[last];
            int hole;
            while(true) {
                hole = pos;
                if(pos <= 0 || weights[heap[pos = (hole - 1) / 2]] <= lastWeight) {
                    break;
                }
                heap[hole] = heap[pos];
            }
            
            heap[hole] = last;
            int second = heap[0];
            int newNode = nodeCount++;
            nodes[newNode * 2] = first;
            nodes[newNode * 2 + 1] = second;
            // The merged weight sums the frequencies and sets the low byte to the deeper child's
            // depth plus one: depths 0 and 2 give 0 + 2 - 0 + 1 = 3. For equal frequencies the
            // shallower subtree therefore ranks lighter.
            int minDepth = Math.min(weights[first] & 255, weights[second] & 255);
            int newWeight;
            weights[newNode] = newWeight = weights[first] + weights[second] - minDepth + 1;
            
            int newPos = 0;
            for(int child = 1; child < heapSize; child = (child << 1) + 1) {
                if(child + 1 < heapSize && weights[heap[child]] > weights[heap[child + 1]]) {
                    ++child;
                }
                heap[newPos] = heap[child];
                newPos = child;
            }
            
            int newHole;
            while(true) {
                newHole = newPos;
                if(newPos <= 0 || weights[heap[newPos = (newHole - 1) / 2]] <= newWeight) {
                    break;
                }
                heap[newHole] = heap[newPos];
            }
            
            heap[newHole] = newNode;
        } while(heapSize > 1);
        
        // The last merge must leave the root, node 2n - 2, at the top; any other result throws.
        if(heap[0] != nodes.length / 2 - 1) {
            throw new RuntimeException("Weird!");
        } else {
            this.buildCodeLengths(nodes);
        }
    }
    
    /**
     * Bit cost of all symbols at their current lengths; codeLengths must be set first.
     */
    final int weightedLength() {
        int total = 0;
        
        for(int i = 0; i < this.frequencies.length; ++i) {
            total += this.frequencies[i] * this.codeLengths[i];
        }
        
        return total;
    }
    
    /**
     * tree needs at least 19 frequency slots. Zero runs are capped at 138; a nonzero length that
     * differs from the previous one counts as a literal, and up to 6 repeats then follow it.
     */
    final void countLengthCodes(HuffmanTree tree) {
        byte previous = -1;
        int index = 0;
        
        while(index < this.activeCount) {
            int count = 1;
            byte current;
            int maxCount;
            if((current = this.codeLengths[index]) == 0) {
                maxCount = 138;
            } else {
                maxCount = 6;
                if(previous != current) {
                    ++tree.frequencies[current];
                    count = 0;
                }
            }
            
            previous = current;
            ++index;
            
            while(index < this.activeCount && previous == this.codeLengths[index]) {
                ++index;
                if(++count >= maxCount) {
                    break;
                }
            }
            
            // Runs of 1 or 2 count as literals; longer runs count as 16 (repeat previous, 3 to 6),
            // 17 (3 to 10 zeros) or 18 (11 to 138 zeros).
            if(count < 3) {
                tree.frequencies[previous] += count;
            } else if(previous != 0) {
                ++tree.frequencies[16];
            } else if(count <= 10) {
                ++tree.frequencies[17];
            } else {
                ++tree.frequencies[18];
            }
        }
    }
    
    /**
     * Emits exactly what countLengthCodes counted, so tree must have been built from those counts
     * and given codes.
     */
    final void writeLengths(HuffmanTree tree) {
        byte previous = -1;
        int index = 0;
        
        while(index < this.activeCount) {
            int count = 1;
            byte current;
            int maxCount;
            if((current = this.codeLengths[index]) == 0) {
                maxCount = 138;
            } else {
                maxCount = 6;
                if(previous != current) {
                    tree.writeSymbol(current);
                    count = 0;
                }
            }
            
            previous = current;
            ++index;
            
            while(index < this.activeCount && previous == this.codeLengths[index]) {
                ++index;
                if(++count >= maxCount) {
                    break;
                }
            }
            
            if(count < 3) {
                while(count-- > 0) {
                    tree.writeSymbol(previous);
                }
            } else if(previous != 0) {
                tree.writeSymbol(16);
                this.encoder.output.writeBits(count - 3, 2);
            } else if(count <= 10) {
                tree.writeSymbol(17);
                this.encoder.output.writeBits(count - 3, 3);
            } else {
                tree.writeSymbol(18);
                this.encoder.output.writeBits(count - 11, 7);
            }
        }
    }
}
