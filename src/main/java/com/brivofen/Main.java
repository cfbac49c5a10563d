/*
 * Compiles and runs Main.java in a fixed directory on drive E with input 25 and 15, printing its
 * output or the error message.
 */
package com.brivofen;

import com.lib.javaConsole.JavaConsole;

public class Main{
    public static void main(String[] args) {
        String userPath = "\\tomcat\\websource\\ISAProgramming\\code";
        String root = "E";
        try {
            System.out.println(JavaConsole.getAnswer(userPath, root, "25 15"));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
