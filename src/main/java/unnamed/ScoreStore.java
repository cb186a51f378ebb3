/*
 * Keeps score tables in the RMS record store named feiji, each record holding 20 ints written as
 * 80 bytes. openOrCreate must run first. It opens the store, or creates it with record 1 all zeros
 * and record 2 random scores sorted, since a new store numbers records from 1. load and save read
 * and overwrite one record by id, and recordScore uses record 2 as the leaderboard.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
  private RecordStore recordStore; // 指向RMS中的一个记录集


  public final void openOrCreate() {

    String storeName = "feiji";
    try { // 打开已有数据
      this.recordStore = RecordStore.openRecordStore(storeName, false);
    } catch (Exception e) {
      // Errors during creation or the first writes are swallowed, so the store can end up with
      // fewer than two records.
      try { // 不存在时新建记录集并写入初始数据
        this.recordStore = RecordStore.openRecordStore(storeName, true);

		int[][] defaultScores = new int[2][20]; //defaultScores是一个初始化之后的数据。
		      for (int i = 0; i < defaultScores.length; i++) {
			      // 第二组为随机生成并排好序的分数
			      if (i == 1) {
			        for (int j = 0; j < defaultScores[i].length; j++) {
			          defaultScores[i][j] = DrawUtil.randomInt(1000, 22100);
			        }
			        ScoreStore.sortDescending(defaultScores[i]);
	    		  }else {// 置零
        		for (int k = 0; k < defaultScores[i].length; k++) {
		          defaultScores[i][k] = 0;
		        }
	   		 }
      	}

        try {
	      // 每组数据写成一条记录
          for (int i = 0; i < defaultScores.length; i++) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(ba);
            for (int j = 0; j < defaultScores[i].length; j++) {
              dos.writeInt(defaultScores[i][j]);	// 存储起来
            }
		// 取出
            byte[] data = ba.toByteArray();
            this.recordStore.addRecord(data, 0, data.length);
		//关闭
            dos.close();
            ba.close();
          }
        } catch (Exception ex) {	// 出错时忽略
        }
      } catch (Exception ex) {
      }
    }
	
  }
// 将一组分数写入指定记录
  public final void save(int recordId, int[] values) {
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      for (int i = 0; i < values.length; i++) {
        dataStream.writeInt(values[i]);
      }
      byte[] data = byteStream.toByteArray();
      this.recordStore.setRecord(recordId, data, 0, data.length);
      dataStream.close();
      byteStream.close();
    } catch (Exception e) {
    }
  }

  public final int[] load(int recordId) {
    // Any failure, such as a missing record or one shorter than 80 bytes, leaves the unread
    // entries at 0 instead of throwing.
    int[] scores = new int[20];
    try {
      byte[] data = this.recordStore.getRecord(recordId);	// 获得指定纪录

        	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);

      for (int i = 0; i < scores.length; i++) {
        scores[i] = dis.readInt();
      }
      dis.close();
    } catch (Exception e) {
    }
    return scores;
  }



  public final int[] recordScore(int stage, int score) {
    int[] array = load(2); // 读取排行榜记录
	boolean ranked = false;
          // Only the first five entries are compared; the rank is the first slot whose score is
          // not above the new one, e.g. [9000, 7000, 5000, 3000, 1000] with 6000 gives rank 2.
          for (int i = 0; i < 5; i++) {
	      if (score >= array[i]) {
	        ranked = true;
	        GameConfig.newRecordRank = i;
	        break;
	      }
      	}

      if (ranked) {
	      // The new score replaces slot 5 and the sort moves it up; with the example above, 6000
	      // lands at index 2, 5000 and 3000 shift down, and the old slot 5 value is dropped.
	      array[5] = score;
	      ScoreStore.sortDescending(array);
	      save(2, array);
	      array = load(2); // 保存后重新读出
      } else {
	      GameConfig.newRecordRank = -1;
      }
    

      return array;
  }

 /**
  * Works in place, swapping whenever b[i] is at least b[j]; e.g. [1, 3, 2] becomes [3, 1, 2] at i
  * 1 and [3, 2, 1] at i 2.
  */
 public static void sortDescending(int[] b) {
    for (int i = 1; i < b.length; i++) {
      for (int j = 0; j < b.length - 1; j++) {
        if (b[i] >= b[j]) {
          int swap = b[j];
          b[j] = b[i];
	      b[i] = swap;
	    }
      }
    }
  }
}
