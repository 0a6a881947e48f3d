package com.netease.nim.uikit.main.event;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;

/**
 * 在线状态文案（UIKit 未向它取任何内容）
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {
}
