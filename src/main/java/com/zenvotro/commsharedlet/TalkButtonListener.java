/*
 * Turns mouse presses and releases on the view's Talk button into talking on the audio control and
 * hold-button notices to the view's listeners.
 */
package com.zenvotro.commsharedlet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Talk: talking while the button is held. On release, Hands Free keeps talking on.
 */
class TalkButtonListener extends MouseAdapter
{
    private CommunicationControlView m_view;

    TalkButtonListener(CommunicationControlView view)
    {
        m_view = view;
    }

    public void mousePressed(MouseEvent evt)
    {
        // A press on a disabled Talk button neither starts talking nor notifies listeners, but a
        // release always sends the released notice.
        if (m_view.m_broadcast.isEnabled())
        {
            m_view.m_audioControl.startTalking();
            m_view.fireHoldButtonPressed(true);
        }
    }

    public void mouseReleased(MouseEvent evt)
    {
        if (!m_view.m_handsfree.isSelected())
            m_view.m_audioControl.stopTalking();
        m_view.fireHoldButtonPressed(false);
    }
}
