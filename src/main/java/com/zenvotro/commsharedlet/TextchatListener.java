package com.zenvotro.commsharedlet;

/**
 * Told when a text chat message comes in.
 */
public interface TextchatListener
{
    void newTextchatComing();
}
