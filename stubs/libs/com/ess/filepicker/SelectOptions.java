// Stand-in for FilePicker's SelectOptions (com.ess.filepicker): the picker's theme and file types (type
// names: "Word文档", "Excel表格", "PDF文档"); it picks one file, as the app asks (isSingle, maxCount 1).
package com.ess.filepicker;

public class SelectOptions {

    private static final SelectOptions INSTANCE = new SelectOptions();

    public int themeId;
    public String[] mFileTypes;
    public boolean isSingle;
    public int maxCount;

    public static SelectOptions getInstance() {
        return INSTANCE;
    }

    public static SelectOptions getCleanInstance() {
        INSTANCE.themeId = 0;
        INSTANCE.mFileTypes = null;
        return INSTANCE;
    }
}
