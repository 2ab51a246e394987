package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * A five-place table, highest score first, kept as records 1 to 5. Each record is an int score
 * followed by a UTF name.
 */
public class ScoreStore {
	
	private RecordStore store = null; 
	private StringBuffer storeName;
	// Names for score buffers
	public StringBuffer names[] = new StringBuffer[5];
	public int scores[] = new int[5];
	public StringBuffer labels[] = new StringBuffer[5];
	
	/**
	 * Saving right after loading gives a new store its five default records.
	 */
	public ScoreStore(String name) { storeName = new StringBuffer(name); openStore(); loadRecords(); saveRecords(); closeStore(); }
	
	public void resetDefaults() { // Generate defaults
		names[0] = new StringBuffer("匿名"); names[1] = new StringBuffer("匿名"); names[2] = new StringBuffer("匿名");
		names[3] = new StringBuffer("匿名"); names[4] = new StringBuffer("匿名"); // List of defaults
		scores[0] = 100; scores[1] = 80; scores[2] = 60; // Default scores
		scores[3] = 40; scores[4] = 20; 
	}
	
	public void openStore() { // Open store
		try { store = RecordStore.openRecordStore(storeName.toString(), true); // Open the records
		} catch (Exception error) { System.out.println("Error opening" + storeName + ":" +error.toString()); } // Error handling
	}
	
	public void closeStore() { // Close store
		try { store.closeRecordStore(); // Close the record store
		} catch (Exception error) { System.out.println("Error closing" + error.toString()); } // Error handling
	}
	
	public void saveRecords() { // Save the records
		try { int num = store.getNumRecords(); // Num of records
			// Any count other than five appends five records. On an empty store these become IDs 1
			// to 5, which setRecord below relies on.
			if (num != 5) { // Record count is not five, so add them
				for (int i = 0; i < 5; i++) { 
					// Write
					ByteArrayOutputStream saveScoreOutputStream	= new ByteArrayOutputStream();
					DataOutputStream 	  saveScoreDataStream 	= new DataOutputStream(saveScoreOutputStream);
					saveScoreDataStream.writeInt(scores[i]);
					saveScoreDataStream.writeUTF(names[i].toString());
					byte[] buf = saveScoreOutputStream.toByteArray();
					store.addRecord(buf, 0, saveScoreOutputStream.size());
					saveScoreOutputStream.close();
					saveScoreDataStream.close();
				}
			}
			else { // When found 
				for (int i = 0; i < 5; i++) { // Loop
					try { // Try 
						ByteArrayOutputStream saveScoreOutputStream	= new ByteArrayOutputStream();
						DataOutputStream 	  saveScoreDataStream 	= new DataOutputStream(saveScoreOutputStream);	
						saveScoreDataStream.writeInt(scores[i]);
						saveScoreDataStream.writeUTF(names[i].toString());
						byte[] buf = saveScoreOutputStream.toByteArray();
						// Rank i is stored as record ID i + 1.
						store.setRecord(i+1, buf, 0, buf.length);
						saveScoreOutputStream.close();
						saveScoreDataStream.close();
					} catch (Exception error) {
						System.out.println("Error adding record full" + i + error.toString()); // Error handling
					}
				}
			}              
		} catch (Exception xcept) { // Error handling
			System.out.println("Error saving records " + xcept.toString());
		}
	}
	
	/**
	 * Each getter reloads from the store, so in-memory changes that were not saved are replaced.
	 */
	public int getTopScore() { openStore(); loadRecords(); closeStore(); return scores[0]; }
	public int getLowestScore() { openStore(); loadRecords(); closeStore(); return scores[4]; }
	public String getTopName() { openStore(); loadRecords(); closeStore(); return names[0].toString(); }
	public String getLowestName() { openStore(); loadRecords(); closeStore(); return names[4].toString(); }
	public String getName(int position) { openStore(); loadRecords(); closeStore(); return names[position].toString(); }
	public int    getScore(int position) { openStore(); loadRecords(); closeStore(); return scores[position]; }
	public void   buildLabels() { 
		openStore(); loadRecords(); closeStore(); 
		for (int x = 0; x < 5; x++) labels[x] = new StringBuffer(names[x]+"   "+scores[x]);
	}
	public void   syncStore() { openStore(); loadRecords(); closeStore(); };
	public void   reloadStore() { openStore(); loadRecords(); closeStore(); };

	public void loadRecords() { // Load records 
		try { 
			// Defaults are set in memory only; saveRecords writes them.
			if (store.getNumRecords() <=  0) { resetDefaults(); return; }  // If no records are found
				
			// The buffer is reused and grown to the largest record. Leftover bytes past a shorter
			// record are never read, since readUTF reads its own length.
			byte b[]  = new byte[5]; // Record buffer
			for (int i = 0; i < store.getNumRecords(); i++) { // Loop 
				if (store.getRecordSize(i + 1) > b.length)  // Grow buffer to record size
					b = new byte[store.getRecordSize(i + 1)]; 
				store.getRecord(i + 1, b, 0); // Get record
				ByteArrayInputStream 	byteInputStream	= new ByteArrayInputStream(b); // Input 
				DataInputStream 		dataInputStream 	= new DataInputStream(byteInputStream); // Data
				scores[i] = dataInputStream.readInt(); // Read score
				names[i] = new StringBuffer(dataInputStream.readUTF()); // Read name
			}
		} catch (Exception xcept) { // Intercept errors
			System.out.println("Error reading record " + xcept.toString()); 
		}
	}
	
	public void removeRecord(int idx) {
		try {
			store.deleteRecord(idx);
		} catch (Exception xcept) {
			System.out.println("Error del record" + xcept.toString());
		}
	}
	
	/**
	 * Inserts before the first strictly lower score, so ties keep the older entry ahead and the
	 * fifth entry drops off. Adding 70 to 100, 80, 60, 40, 20 gives 100, 80, 70, 60, 40. A score
	 * no higher than all five leaves the table unchanged, though it is still rewritten.
	 */
	public void addScore(String nameString, int scoreInt) {
		openStore(); 
		loadRecords();
		boolean b = false;  // If we have already found a location for this score
		for(int i=0; i<5&&!b; i++) { // We loop through the five top scores
			if(scores[i] < scoreInt&&i <= 4) { // Is the current score smaller than the one we're adding?
				for(int j=3; j>=i; j--) {	   // Then we shift the scores down a position
					names[j+1] = names[j];	   
					scores[j+1] = scores[j];
				}
				scores[i] = scoreInt; // And then replace the score in the empty spot
				names[i] = new StringBuffer(nameString);
				b = true;
			}
		}
		saveRecords();	
		closeStore();
	}
	
	public void releaseStore() { // Disband recordStore
		store = null; storeName = null; // Garbage collect data
		names = null; scores = null; labels = null;
	}
}
