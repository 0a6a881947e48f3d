// Stand-in for FilePicker's SelectOptions (com.ess.filepicker): the options SelectFileByScanActivity
// reads. mFileTypes holds type names ("Word文档", "Excel表格", "PDF文档") or bare file extensions.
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
        INSTANCE.isSingle = false;
        INSTANCE.maxCount = 10;
        return INSTANCE;
    }
}
