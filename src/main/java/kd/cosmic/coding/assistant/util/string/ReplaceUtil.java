/*
 * Joins lines with the platform line separator, adding none after the last line, while
 * substituting ${name} placeholders from a map whose keys include the ${ and } markers.
 * Placeholders that have no entry are kept verbatim.
 */
package kd.cosmic.coding.assistant.util.string;

import java.util.List;
import java.util.Map;

public class ReplaceUtil {

    private static final String rn = System.getProperty("line.separator");

    /**
     * 替换变量, 将 lines 中以 ${ 开头、以 } 结尾的变量替换为 varMap 中的值,
     * varMap 的 key 如下格式: ${变量名}
     *
     */
    public static String replaceVar(List<String> lines, Map<String, String> varMap){
        StringBuilder sb = new StringBuilder(1024);
        StringBuilder var = new StringBuilder(32);
        // An empty list yields an empty string.
        int rows = lines.size();
        int rowIndex = 0;
        for (String line : lines) {
            char[] chs = line.toCharArray();
            int N = chs.length;
            for(int i=0; i<N; i++){
                char ch = chs[i];
                // For example, with {"${host}": "db1"}, "at ${host}!" becomes "at db1!", while
                // "${port}" with no entry stays "${port}".
                if(ch == '$' && i < N-1  && chs[i+1] == '{'){
                    var.setLength(0);
                    boolean handled = false;
                    for(int j=i+2; j<N; j++){
                        char chj = chs[j];
                        if(chj == '}'){
                            sb.append(varMap.getOrDefault("${"+var.toString()+"}", "${"+var.toString()+"}"));
                            i = j;
                            handled = true;
                            break;
                        }
                        else if(chj == '$' || chj == '{' ){
                            sb.append(ch);
                            handled = true;
                            break;
                        }
                        else{
                            var.append(chj);
                        }
                    }
                    //未闭合的 ${ 按原样输出
                    if(!handled){
                        sb.append(ch);
                    }
                }
                else{
                    sb.append(ch);
                }
            }
            if(++rowIndex < rows){
                sb.append(rn);
            }
        }
        return sb.toString();
    }


}
