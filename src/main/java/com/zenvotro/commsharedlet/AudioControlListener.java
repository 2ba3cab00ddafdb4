package com.zenvotro.commsharedlet;

/**
 * Told when a control view's speaker volume, Talk button or Hands Free changes.
 */
public interface AudioControlListener
{
    void speakerVolumeChanged(int volume);

    void holdButtonPressed(boolean pressed);

    void handsFreeSelected(boolean selected);
}
