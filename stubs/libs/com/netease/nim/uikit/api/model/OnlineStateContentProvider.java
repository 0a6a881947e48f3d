// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the app's online-state text provider (nothing in
// the stand-ins asks it for anything).
package com.netease.nim.uikit.api.model;

public interface OnlineStateContentProvider {
}
