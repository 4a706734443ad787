package com.pax.mpos.data;

import com.pax.mpos.util.Utils;

import java.util.Arrays;

/**
 * @brief   MPOS模块命令
 */
public class MPosApdu implements Cloneable{
    private static final String TAG = "MPosApdu";

    /*APDU 指令*/
    private byte CLA = 0;                    /*!< APDU命令的类别    */
    private byte INS = 0;                    /*!< APDU命令的指令代码   */
    private byte P1  = 0;                    /*!< P1                  */
    private byte P2  = 0;                    /*!< P2                  */
    private short Lc = 0;                   /*!< 请求数据长度        */
    private byte [] reqdata = null;  /*!< 请求数据            */
    private short Le = -1;                   /*!< 期望响应数据长度    */

    /*APDU 响应*/
    private byte[] rspData = null;   /*!< 响应数据           */
    private short status = 0;               /*!< 响应返回状态信息     */

    public MPosApdu()
    {
    }


    /**
     * @brief   MPOS模块命令
     * @param [in] cla APDU命令的类别
     * @param [in] ins APDU命令的指令代码
     */
    public MPosApdu(byte cla, byte ins){
        CLA = cla;
        INS = ins;
        P1 = 0;
        P2 = 0;
        Lc = 0;
        reqdata = null;
        Le = -1;
    }

    /**
     * @brief   MPOS模块命令
     * @param [in] cla APDU命令的类别
     * @param [in] ins APDU命令的指令代码
     * @param [in] p1
     * @param [in] p2
     * @param [in] lc 请求数据区的长度
     * @param [in] reqdata 请求数据区内容
     */
    public MPosApdu(byte cla, byte ins, byte p1, byte p2, short lc, byte []reqdata){
        CLA = cla;
        INS = ins;
        P1 = p1;
        P2 = p2;
        Lc = lc;
        this.reqdata = reqdata;
        Le = -1;
    }

    /**
     * @brief   MPOS模块命令
     * @param [in] cla APDU命令的类别
     * @param [in] ins APDU命令的指令代码
     * @param [in] p1
     * @param [in] p2
     * @param [in] lc 请求数据区的长度
     * @param [in] reqdata 请求数据区内容
     * @param [in] le 响应数据期望返回的长度
     */
    public MPosApdu(byte cla, byte ins, byte p1, byte p2, short lc, byte []reqdata, short le){
        CLA = cla;
        INS = ins;
        P1  = p1;
        P2  = p2;
        Le  = le;
        Lc = lc;
        this.reqdata = reqdata;
    }


    /**
     * @brief   MPOS模块命令
     * @param [in] cla APDU命令的类别
     * @param [in] ins APDU命令的指令代码
     * @param [in] p1
     * @param [in] p2
     * @param [in] reqdata 请求数据区内容
     */
    public MPosApdu(byte cla, byte ins, byte p1, byte p2, byte []reqdata){
        CLA = cla;
        INS = ins;
        P1 = p1;
        P2 = p2;
        // Lc follows the array length. The short cast turns data over 32767 bytes into a negative
        // Lc, which formateRequestBytes sends as no data.
        if(reqdata!=null) {
            Lc = (short) reqdata.length;
            this.reqdata = reqdata;
        }
        else Lc = 0;
        Le = -1;
    }

    /**
     * Shallow copy: the clone shares the reqdata and rspData arrays with this object.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MPosApdu other = (MPosApdu) obj;
        if (CLA != other.CLA)
            return false;
        if (INS != other.INS)
            return false;
        if (Lc != other.Lc)
            return false;
        if (Le != other.Le)
            return false;
        if (P1 != other.P1)
            return false;
        if (P2 != other.P2)
            return false;
        if (!Arrays.equals(reqdata, other.reqdata))
            return false;
        if (!Arrays.equals(rspData, other.rspData))
            return false;
        if (status != other.status)
            return false;
        return true;
    }

    /**
     * @brief 将类中数据转化成字节数组
     * @return 字节数组
     */
    public byte[] formateRequestBytes(){
        byte []requestDataBytes=null;
        //不带数据
        if(Lc<=0 || reqdata==null)
        {
            requestDataBytes=new byte[8];
            requestDataBytes[0]=CLA;
            requestDataBytes[1]=INS;
            requestDataBytes[2]=P1;
            requestDataBytes[3]=P2;
            Lc=0;
            Utils.short2ByteArray(Lc, requestDataBytes, 4);
            Utils.short2ByteArray(Le, requestDataBytes, 6);
        }
        else
        {
            // Lc must not exceed reqdata.length or the copy throws. A smaller Lc sends only the
            // first Lc bytes.
            requestDataBytes=new byte[Lc+6+2];//包括lc,le两个字节的长度
            requestDataBytes[0]=CLA;
            requestDataBytes[1]=INS;
            requestDataBytes[2]=P1;
            requestDataBytes[3]=P2;
            Utils.short2ByteArray(Lc, requestDataBytes, 4);
            System.arraycopy(reqdata, 0, requestDataBytes, 6, Lc);
            Utils.short2ByteArray(Le, requestDataBytes, Lc+6);
        }

        return requestDataBytes;
    }


    /**
     * @brief 将类中数据转化成16进制字符串形式
     * @return 字符串
     */
    public String formateRequestString(){
        byte []bytes=formateRequestBytes();
        return Utils.byte2HexStrUnFormatted(bytes,0,bytes.length);
    }


    /**
     * @brief  获取 命令类别
     * @return byte型数据
     */
    public byte getCla() {
        return CLA;
    }

    /**
     * @brief  获取 命令指令代码
     * @return byte型数据
     */
    public byte getIns() {
        return INS;
    }

    /*
     * @brief 获取 P1
     * @return byte型数据
     */
    public byte getP1() {
        return P1;
    }

    /*
     * @brief 获取 P2
     * @return byte型数据
     */
    public byte getP2() {
        return P2;
    }

    /*
     * @brief  获取 应答数据
     * @return 字节型数组
     */
    public byte[] getRspData() {
        // The last two bytes are the status, so a reply of two bytes or fewer gives null.
        // Otherwise a fresh copy without them is returned.
        if(null==rspData||rspData.length<2||rspData.length<=2)return null;
        else {
            byte []source=new byte[rspData.length-2];
            System.arraycopy(rspData, 0, source, 0, rspData.length-2);
            return source;
        }
    }


    /*
     * @brief  获取 状态码
     * @return 短整型
     */
    public short getStatus() {
        return status;
    }

    /*
     * @brief 获取 状态码描述
     * @return 字符串
     */
    public String getStatusDesc(){
        return MPosErrorCodeMapper.getErrDescByErrCode(status);

    }


    /**
     * @brief  获取 应答代码字符串形式
     * @return 字符串
     */
    public String getStatusString(){
        byte []tem=new byte[2];
        Utils.short2ByteArray(status, tem, 0);
        return Utils.bcd2Str(tem);
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + CLA;
        result = prime * result + INS;
        result = prime * result + Lc;
        result = prime * result + Le;
        result = prime * result + P1;
        result = prime * result + P2;
        result = prime * result + Arrays.hashCode(reqdata);
        result = prime * result + Arrays.hashCode(rspData);
        result = prime * result + status;
        return result;
    }


    /**
     * @brief   设置请求数据长度
     * @param [in] len 请求数据的长度
     */
    public void setLc(short len){
        Lc = len;
    }

    /**
     * @brief   设置期望响应数据长度
     * @param [in]len
     */
    public void setLe(short len){
        Le = len;
    }


    /**
     * @brief   设置P1
     * @param [in]p P1
     */

    public void setP1(byte p) {
        P1 = p;
    }

    /**
     * @brief   设置P2
     * @param [in]p
     */
    public void setP2(byte p) {
        P2 = p;
    }

    /**
     * @brief   设置请求数据
     * @param [in] data 字节型数组
     */
    public void setReqData(byte[] data){
        if(data==null){
            reqdata = null;
            Lc = 0;
        }
        else{
            reqdata = data;
            Lc = (short)reqdata.length;
        }
    }

    /**
     * @brief   设置响应数据
     * @param [in] data  字节型数组
     */
    public void setRspData(byte[] data){
        // The input is copied. With fewer than two bytes, rspData ends up null but status keeps
        // its previous value.
        rspData = null;
        if((data!=null)&&data.length>=2){
            rspData = new byte[data.length];
            System.arraycopy(data, 0, rspData, 0, data.length);
            //提取status值
            status = Utils.shortFromByteArray(data, data.length-2);
        }
    }

}
