/*
 * Plain holder for a machine's memory, CPU and disk figures, all defaulting to zero or empty, with
 * helpers that format usage as a whole-number percentage.
 */
package kd.cosmic.coding.assistant.util.ssh;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MachineInfo {

    //内存总数, 单位: GB
    public BigDecimal memTotalGB = new BigDecimal("0");
    //已使用内存，单位: GB
    public BigDecimal memUsedGB = new BigDecimal("0");
    //CPU数量
    public int cpus = 0;
    //CPU型号
    public String cpuModelName = "";
    //CPU占用率
    public BigDecimal cpuUsage = new BigDecimal("0");
    //磁盘总容量, 单位: GB
    public BigDecimal diskTotalGB = new BigDecimal("0");
    //已使用磁盘容量, 单位: GB
    public BigDecimal diskUsedGB = new BigDecimal("0");

    /**
     * 返回内存使用率, 如 50%
     */
    public String getMemoryUsedPercent(){
        // intValue truncates, so a total under 1 GB counts as zero and yields an empty string
        // instead of a division.
        if(memTotalGB.intValue() == 0){
            return "";
        }
        // For example, with 3 GB used of 8, 300 / 8 = 37.5000, which is scaled to 37.50; intValue
        // truncates that to 37, giving "37%".
        return memUsedGB.multiply(new BigDecimal("100")).divide(memTotalGB, 4, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP).intValue() + "%";
    }

    /**
     * 返回磁盘使用率, 如 50%
     */
    public String getDiskUsedPercent(){
        if(diskTotalGB.intValue() == 0){
            return "";
        }
        // Same computation as for memory: 45 of 200 GB gives 4500 / 200 = 22.5000, shown as "22%".
        return diskUsedGB.multiply(new BigDecimal("100")).divide(diskTotalGB, 4, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP).intValue() + "%";
    }



    @Override
    public String toString() {
        return "MachineInfo{" +
                "memTotalGB=" + memTotalGB +
                ", memUsedGB=" + memUsedGB +
                ", cpus=" + cpus +
                ", diskTotalGB=" + diskTotalGB +
                ", diskUsedGB=" + diskUsedGB +
                '}';
    }
}
