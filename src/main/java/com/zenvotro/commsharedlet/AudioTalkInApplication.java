package com.zenvotro.commsharedlet;

/**
 * The class that CommunicationControlView reads its images relative to; they lie beside it.
 */
public class AudioTalkInApplication
{
}
