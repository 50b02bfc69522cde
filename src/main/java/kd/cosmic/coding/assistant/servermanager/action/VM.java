/*
 * Finds hosts on the local network that accept TCP connections on port 8090. findLocalVMIP runs
 * the Windows arp -a command and keeps the distinct dotted addresses that begin its lines. It then
 * probes each address on a daemon thread and waits on a latch until every probe has finished. The
 * reachable addresses come back in the order their probes completed.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import kd.cosmic.coding.assistant.util.cmd.CmdUtil;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class VM {
    /**
     * Milliseconds allowed for both the connect and reads on each probe socket.
     */
    private static final int timeout = 50;
    /**
     * Checks only the dotted four-part shape, one to three digits each.
     */
    private static final Pattern ipPattern=Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    public static List<String> findLocalVMIP(){
        // Copy-on-write because probe threads add to it concurrently.
        List<String> list = new CopyOnWriteArrayList<>();
        String cmd = "cmd /c arp -a";
        try{
            // Any failure in running or parsing the command is swallowed, and whatever list exists
            // is returned.
            String ret = CmdUtil.exec(cmd);
            //从ARP表中取出每行开头的IP
            String[] lines = ret.split("\n");
            Set<String> ips = new HashSet<>(lines.length);
            for(String line : lines){
                // Trimming drops leading spaces and a trailing carriage return, so the address is
                // the text before the first space.
                line = line.trim();
                int p = line.indexOf(' ');
                if(p==-1){
                    continue;
                }
                String ip = line.substring(0,p);
                if(!ipPattern.matcher(ip).matches()){
                    continue;
                }
                ips.add(ip);
            }
            //并发连接测试，超时控制
            CountDownLatch cd = new CountDownLatch(ips.size());
            for(String ip : ips){
                checkConnectAble(ip,list,cd);
            }
            cd.await(); //等待所有连接测试完毕
        }catch (Exception ignore){
        }
        return list;
    }
    //并发连接测试
    private static void checkConnectAble(String ip, List<String> list, CountDownLatch cd){
        ThreadUtil.runDaemon(()->{
            try{
                if(isConnectAble(ip)){
                    list.add(ip);
                }
            }finally {
                // Counting down in finally releases the waiting caller even when a probe throws,
                // so await cannot hang on one address.
                cd.countDown();
            }
        });
    }
    private static boolean isConnectAble(String ip){
        try(Socket s=new Socket()){
            s.setSoTimeout(timeout);
            // A connect that completes within 50 ms counts as reachable, and try-with-resources
            // closes the socket right away.
            s.connect(new InetSocketAddress(ip,8090),timeout);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
