package com.zenvotro.commsharedlet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The speaker slider.
 */
class CommunicationControlView$3 implements ChangeListener
{
    private CommunicationControlView m_view;

    CommunicationControlView$3(CommunicationControlView view)
    {
        m_view = view;
    }

    public void stateChanged(ChangeEvent evt)
    {
        m_view.speakerStateChanged(evt);
    }
}
