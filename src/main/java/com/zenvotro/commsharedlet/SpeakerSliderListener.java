/*
 * Hands each slider change event unchanged to the view's speakerStateChanged, which does all the
 * work; this listener keeps no state of its own.
 */
package com.zenvotro.commsharedlet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The speaker slider.
 */
class SpeakerSliderListener implements ChangeListener
{
    private CommunicationControlView m_view;

    SpeakerSliderListener(CommunicationControlView view)
    {
        m_view = view;
    }

    public void stateChanged(ChangeEvent evt)
    {
        m_view.speakerStateChanged(evt);
    }
}
