package com.daltalix.tools.wescan.scan;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Receives the decoded text of a scan.
 */
public abstract class QrScanCallback implements QRCodeView.Delegate {
}
