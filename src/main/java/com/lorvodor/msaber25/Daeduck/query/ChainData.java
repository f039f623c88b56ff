package com.lorvodor.msaber25.Daeduck.query;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/*
    블록체인 관련 쿼리
 */
public class ChainData {
    /*
        로그 파일 저장.
            Argument 1. 실행 Context                  Data Type : Context
            Argument 2. 텍스트 내용                    Data Type : String
            Argument 3. 파일 이름                      Data Type : String
            Return :
            Etc : Android내 저장소에 저장.
     */
    public void dataSaveLog(Context context, String msg, String fileName) {

        String dirPath = "";

        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Android/data/"+context.getPackageName()+"/log/";

        File file = new File(dirPath);

        //원하는경로에 폴더가 없다면 폴더를 새로 만드는 부분
        if(!file.exists()){
            file.mkdirs();
        }

        //로그 파일 경로
        File savefile = new File( dirPath +"LOG_"+ fileName);

        //write() 메소드를 이용해 파일에 이어서 쓴다
        //BufferedWriter 와 FileWriter를 조합하여 사용 (속도 향상), 객체는 try가 끝나면 닫힌다
        try (BufferedWriter fw = new BufferedWriter(new FileWriter(dirPath +"LOG_"+ fileName, true))) {
            //파일안에 문자열 쓰기
            fw.write(msg);
            fw.write("\n");
            fw.flush();
        }
        catch (IOException e) {
        }
    }

    /*
        RSA Key 생성
            Argument 1. N/A
            Return : RSA Key (Public Key + Private Key)
            Etc : N/A
     */
    public KeyPair genKey() throws NoSuchAlgorithmException {
        KeyPair keyPair = null;  /* 전달할 키 쌍 */
        String algorithm = "RSA";   /* 암호화 알고리즘 (RSA) */
        int keysize = 2048;         /* 키 크기 */

        KeyPairGenerator kpg;
        //RSA Key Generation
        kpg = KeyPairGenerator.getInstance(algorithm);
        kpg.initialize(keysize);
        //Key 생성
        keyPair = kpg.genKeyPair();

        /* 생성된 Key 값 전달 */
        return keyPair;
    }
}
