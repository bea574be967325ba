package app.util;

import java.io.File;

/**
 * @Title: DirUtils.java 
 * @Description: 文件夹处理
 */
public class DirUtils {
    
    private static final LogConfig logger = LogConfigProvider.getLogConfig();

    /**
     * @Title: createDirectory
     * @Description: 创建文件夹
     */
    public static boolean createDirectory(String dirPath){
        if(dirPath == null)
            return false;
        File dir = new File(dirPath);
        if(dir.exists())
            return true; // already exists
        return dir.mkdirs();
    }
}
