// Stand-in for HXKit (com.easemob.uikit.ui.ChatFragment): the kit's chat screen, the EaseUI 2 one.
package com.easemob.uikit.ui;

import com.easemob.easeui.ui.EaseChatFragment;

public class ChatFragment extends EaseChatFragment {
}
