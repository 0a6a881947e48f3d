package com.netease.nim.uikit.main.mixpush;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;

/**
 * 自定义推送内容（UIKit 未向它取任何内容）
 */
public class NIMPushContentProvider implements CustomPushContentProvider {
}
