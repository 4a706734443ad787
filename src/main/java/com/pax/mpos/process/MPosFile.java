/*
 * Pairs a directory with a file name, creating the directory through FileUtils.mkDir as soon as
 * the object is built.
 */
package com.pax.mpos.process;

import com.pax.mpos.util.FileUtils;

public class MPosFile {
    private String filePath = null;
    private String fileName = null;
    
    public MPosFile(String filePath, String fileName){
        
        this.filePath = filePath;
        FileUtils.mkDir(this.filePath);
        this.fileName = fileName;
    }

    /**
     * Gives a path only for names ending in .zip or .bin, otherwise null. One slash joins the
     * parts, so "dl" or "dl/" with "a.zip" both give "dl/a.zip".
     */
    public String getFileFullPath(){
        String ret = null;
        if(isZipFile() || isBinFile() ){
            if(!filePath.endsWith("/")){
                ret = filePath + '/' + fileName;
            }else{
                ret = filePath + fileName;            
            }
        }
        return ret;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    
    
    /**
     * The suffix test ignores case, so "FW.BIN" counts; names shorter than four characters are
     * rejected up front.
     */
    public boolean isBinFile(){
        int SUFFIX_LENGTH = 4;
        if (fileName.length() < SUFFIX_LENGTH){
            return false;
        }else{
            return fileName.toLowerCase().endsWith(".bin");
        }

    }
    public boolean isZipFile(){
        int SUFFIX_LENGTH = 4;
        if (fileName.length() < SUFFIX_LENGTH){
            return false;
        }else{
            return fileName.toLowerCase().endsWith(".zip");
        }

    }

}
