/*
 * Abstraction for loading and saving the whole configuration as one string.
 */
package com.torvalia.gtext.data;

import java.io.IOException;

public interface ConfigStorage {
    String read() throws IOException;

    void write(String content) throws IOException;
}
