/*
 * Compiles a Main.java in a given directory with javac and, if javac prints nothing, runs it with
 * java and returns its output. getAnswer drives this order: doJavac must come first so doJava
 * finds Main.class, and compile messages become a thrown exception's text. Both processes merge
 * stderr into stdout, which readAll collects as GBK text. doJava feeds input one token per line,
 * kills the program after TIME_LIMIT seconds and deletes Main.class.
 */
package com.lib.javaConsole;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * java和javac命令的封装控制类。
 * 使用getAnswer函数可以返回对应java文件输入对应数据之后的输出值。
 */
public class JavaConsole
{
    /**
     * Seconds before doJava forcibly kills the program and reports a timeout.
     */
    private static final int TIME_LIMIT = 10;                                  //程序运行的时限（秒）

    /**
     * @param userPath 包含了Main.java的文件路径（不含盘符），Main.class将被编译至此。
     * @param root userPath所在的盘符,例如完整路径为D:/a/b/c,则userPath = "/a/b/c", root = "D"。
     * @param parameter 以空格分隔的输入数据，逐行写入程序的标准输入
     */
    public static String getAnswer(String userPath, String root, String parameter) throws Exception{
        String compileOutput = doJavac(root, userPath, "Main");
        // Any javac output, warnings included, counts as failure, since only an empty trimmed
        // result leads to running the program.
        if(compileOutput.equals("")) {
            return doJava(root, userPath, "Main", parameter);
        }else {
            // Strips every occurrence of the prompt-like directory text from the messages, e.g.
            // root "D" and userPath "\a\b" give "D:\a\b>".
            String endFlag = getEndFlag(root, userPath);
            compileOutput = compileOutput.replace(endFlag, "");
            throw new Exception(compileOutput);
        }
    }

    public static String doJavac(String root, String userPath, String fileName) throws IOException{
        ProcessBuilder builder = new ProcessBuilder("javac", fileName + ".java");   //编译文件
        builder.directory(new File(root + ":" + userPath));            //进入用户文件目录
        builder.redirectErrorStream(true);                              //合并进程的错误流和输出流
        Process process = builder.start();                              //启动javac进程
        process.getOutputStream().close();                              //关闭进程的输入流

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "gbk"));                 //构造javac指令的输出流信息读取流

        // Reading to end of stream waits until javac closes its output, so compilation has
        // finished before destroy is called.
        String result = readAll(reader);                                //获取javac指令的输出信息
        reader.close();                                                 //关闭读取流
        process.destroy();                                              //关闭javac进程
        return result;
    }

    private static String readAll(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        // Lines are joined with CRLF and the whole is trimmed, so output made only of blank lines
        // yields an empty string.
        while((line = reader.readLine()) != null){
            builder.append(line);
            builder.append("\r\n");
        }
        return builder.toString().trim();
    }

    private static String getEndFlag(String root, String userPath){
        return  String.format("%s:%s>", root, userPath);
    }

    public static String doJava(String root, String userPath, String fileName, String parameter) throws IOException{
        ProcessBuilder builder = new ProcessBuilder("java", fileName);         //运行文件
        builder.directory(new File(root + ":" + userPath));                    //进入用户文件目录
        builder.redirectErrorStream(true);                                      //合并进程的错误流和输出流
        Process process = builder.start();                                      //启动java进程
        // The delayed task kills the process after TIME_LIMIT seconds; whether it already ran is
        // checked through cancel at the end.
        CompletableFuture<Process> timer = CompletableFuture.supplyAsync(process::destroyForcibly,
                CompletableFuture.delayedExecutor(TIME_LIMIT, TimeUnit.SECONDS));  //超时后强制结束java进程
        List<String> parameterList = getParameterList(parameter);
        // Each token goes on its own line; an IOException from the program exiting before taking
        // all input is ignored so its output is still read.
        try (OutputStream outputStream = process.getOutputStream()) {          //获取进程的输出流，写完后关闭
            for(int i = 0; i<parameterList.size(); i++)
                outputStream.write(String.format("%s\r\n", parameterList.get(i)).getBytes());
        } catch (IOException e) {
            //程序未读取全部输入便已结束
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "gbk"));                 //构造java指令的输出流信息读取流

        // Returns once the program exits or the timer kills it, so this wait is bounded by
        // TIME_LIMIT.
        String result = readAll(reader);                                //获取java指令的输出信息
        reader.close();                                                 //关闭读取流
        process.destroy();                                              //关闭java进程

        File file = new File(root + ":" + userPath,fileName+".class");
        // Deletion happens before the timeout check, so Main.class is removed on a timeout too.
        file.delete();                                                  //删除生成的class文件
        // cancel returns false when the kill task has already completed, meaning the time limit
        // stopped the program; its output is then discarded.
        if(!timer.cancel(false)) throw new IOException("Time limit exceeded");  //程序运行超时
        return result;
    }

    /**
     * Splits on each single space: "25 15" gives ["25", "15"], two spaces in a row give an empty
     * token, a trailing space adds nothing and an empty string gives an empty list.
     */
    private static List<String> getParameterList(String parameter){
        List<String > list = new ArrayList<>(5);
        int bef = 0;
        for(int i = 0; i<parameter.length(); i++){
            if(parameter.charAt(i)==' '){
                list.add(parameter.substring(bef, i));
                bef = i+1;
            }
        }
        String str = parameter.substring(bef, parameter.length());
        if(!str.equals("")) list.add(str);
        return list;
    }

    /**
     * Collects lines after one containing recordFlag, that line excluded, until a line equals
     * endFlag or a blank line appears while recording; before recording, two blank lines in a row
     * end the read.
     */
    private static String getString_doJava(String endFlag, String recordFlag, BufferedReader reader)throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        String line = null;
        boolean quitflag = false;
        boolean record = false;
        while((line = reader.readLine()) != null){
            if(line.trim().equals("")){
                if(!record && !quitflag) quitflag = true;
                else break;
            }else{
                quitflag = false;
                if(line.contains(recordFlag)) {
                    record = true;
                    continue;
                }
                if(line.equals(endFlag)) break;

                if(record) {
                    stringBuffer.append(line);
                    stringBuffer.append("\r\n");
                }

            }
        }
        return stringBuffer.toString().trim();
    }
    /**
     * Same as getString_doJava, except two consecutive blank lines end the read whether or not
     * recording has started.
     */
    private static String getString_doJavac(String endFlag, String recordFlag, BufferedReader reader)throws IOException{
        StringBuffer stringBuffer = new StringBuffer();
        String line = null;
        boolean quitflag = false;
        boolean record = false;
        while((line = reader.readLine()) != null){
            if(line.trim().equals("")){
                if(!quitflag) quitflag = true;
                else break;
            }else{
                quitflag = false;
                if(line.contains(recordFlag)) {
                    record = true;
                    continue;
                }
                if(line.equals(endFlag)) break;

                if(record) {
                    stringBuffer.append(line);
                    stringBuffer.append("\r\n");
                }
            }
        }
        return stringBuffer.toString().trim();
    }
}
