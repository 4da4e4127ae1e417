/*
 * Lets a pending object name be read as a value. readName either hands off to the reader's own
 * promoteNameToValue or rewrites the reader's stored peeked code in place, so the next value read
 * returns the name.
 */
package app.json;

import app.bind.JsonValueReader;

import app.internal.TypeAdapterBase;

public final class JsonNameAdapter extends TypeAdapterBase {
    @Override
    public void readName(JsonReaderBase jsonReaderBase) {
        if (jsonReaderBase instanceof JsonValueReader) {
            ((JsonValueReader) jsonReaderBase).promoteNameToValue();
            return;
        }
        // When the stored peeked code is 0, doPeek is called to fill it before mapping. For
        // example, a peeked 12 is stored back as 8, and any code outside 12 to 14 throws.
        int peekedBase = JsonReaderBase.getPeeked(jsonReaderBase);
        if (peekedBase == 0) {
            peekedBase = JsonReaderBase.doPeek(jsonReaderBase);
        }
        // turn the pending name token into the matching value token
        if (peekedBase == 13) {
            peekedBase = 9;
        } else if (peekedBase == 12) {
            peekedBase = 8;
        } else if (peekedBase == 14) {
            peekedBase = 10;
        } else {
            throw new IllegalStateException("Expected a name but was " + jsonReaderBase.peek() + "  at line " + JsonReaderBase.getLineNumber(jsonReaderBase) + " column " + JsonReaderBase.getColumnNumber(jsonReaderBase));
        }
        JsonReaderBase.setPeeked(jsonReaderBase, peekedBase);
    }
}
