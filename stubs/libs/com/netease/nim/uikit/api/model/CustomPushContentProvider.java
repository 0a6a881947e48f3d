// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the app's push content provider (nothing in the
// stand-ins asks it for anything).
package com.netease.nim.uikit.api.model;

public interface CustomPushContentProvider {
}
