/*
 * Runs a one-line command by starting sh, or su for root. It writes the command and then "exit" to
 * the shell's standard input, waits for the shell to finish, and returns its exit code.
 */
package cn.mellerex.wepi.mclient.utils;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shell命令工具类
 */
public class ShellUtils {

    /**
     * 是否能取得root权限（以su执行命令并成功退出）
     */
    public static boolean checkRootPermission() {
        // echo succeeds whenever it runs, so exit code 0 means su started and ran the command.
        return execCommand("echo root", true) == 0;
    }

    /**
     * 执行命令，返回退出码；无法执行时返回-1
     */
    static int execCommand(String command, boolean isRoot) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\n");
            // Without "exit" the shell would keep waiting for input, and waitFor would never
            // return.
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            // On every path, success or failure, the input stream is closed and the process is
            // destroyed.
            IOUtils.closeQuietly(os);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
