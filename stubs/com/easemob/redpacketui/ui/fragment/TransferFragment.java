// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.fragment.TransferFragment): a
// transfer to the packet's receiver, paid from the change balance of the payment service.
package com.easemob.redpacketui.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseFragment;

public class TransferFragment extends RPBaseFragment {
    public static TransferFragment newInstance(RedPacketInfo info) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.rp_fragment_transfer;
    }

    @Override protected View getContentView() {
        return null;
    }

    @Override protected void initViews(View rootView, Bundle savedInstanceState) {
        RedPacketInfo info = getArguments().getParcelable("red_packet_info");
        ((TextView) rootView.findViewById(R.id.rp_transfer_receiver)).setText(info.toNickName);
        final EditText amount = (EditText) rootView.findViewById(R.id.rp_transfer_amount);
        rootView.findViewById(R.id.rp_transfer_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean paid;
                try {
                    paid = RedPacket.getInstance().pay(amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    paid = false;
                }
                showToast(getString(paid ? R.string.rp_transfer_done : R.string.rp_transfer_short));
                if (paid) {
                    getActivity().finish();
                }
            }
        });
    }
}
