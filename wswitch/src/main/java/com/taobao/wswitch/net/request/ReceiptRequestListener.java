/*
 * Callback for one receipt mtop call. A successful response is only logged; a failed one puts its
 * ReceiptInfo back through ReceiptUtil.addReceipt.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ReceiptInfo;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.ReceiptUtil;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

class ReceiptRequestListener extends DefaultMtopCallback{
	private ReceiptInfo receiptInfo;

	public ReceiptRequestListener(ReceiptInfo receiptInfo) {
		super();
		this.receiptInfo = receiptInfo;
	}

	@Override
	public void onFinished(MtopFinishEvent event, Object context) {
		super.onFinished(event, context);
		// A null event or response returns before the success check, so the receipt is neither
		// logged as sent nor re-added.
		if (event == null || event.getMtopResponse() == null) {
			LogUtil.Loge(ConfigConstant.TAG, "invalid MtopFinishEvent or MtopResponse ");
			return;
		}
		
		LogUtil.Logd(ConfigConstant.TAG, "XcmdReceiptRequest onFinished");
		MtopResponse res = event.getMtopResponse();
		if (res.isApiSuccess()) {
			LogUtil.Logd(ConfigConstant.TAG, "xcmd detail receipt success!");
		} else {
			LogUtil.Logd(ConfigConstant.TAG,
					"xcmd result receipt fail,detail:" + res.getRetCode() + "," + res.getRetMsg());
			ReceiptUtil.addReceipt(receiptInfo);
		}

	}

}
