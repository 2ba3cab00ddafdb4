package com.zenvotro.commsharedlet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands Free: checked, talking stays on and Talk shows pressed; unchecked, talking stops and Talk
 * is released.
 */
class HandsFreeListener implements ActionListener
{
    private CommunicationControlView m_view;

    HandsFreeListener(CommunicationControlView view)
    {
        m_view = view;
    }

    public void actionPerformed(ActionEvent evt)
    {
        boolean selected = m_view.m_handsfree.isSelected();
        if (selected)
            m_view.m_audioControl.startTalking();
        else
            m_view.m_audioControl.stopTalking();
        // The view's own handsFreeSelected returns early, as the box already matches.
        m_view.m_broadcast.setSelected(selected);
        m_view.setButtonBorder(m_view.m_broadcast, selected);
        m_view.fireHandsFreeSelected(selected);
    }
}
