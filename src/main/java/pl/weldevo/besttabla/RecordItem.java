package pl.weldevo.besttabla;

import java.io.Serializable;

/**
 * Class RecordItem
 */
public class RecordItem implements Serializable {

	/** ID */
	public int id;
	
	/** Time */
	public long time;
	
	/** Image ID */
	public int imageID;
	
	/**
	 * Constructor
	 * 
	 * @param nID ID
	 * @param nTime Time
	 * @param nImage Image ID
	 */
	public RecordItem(int nID, long nTime, int nImage) {
		// Stored unchecked. The class is Serializable with no serialVersionUID, so changing fields
		// breaks reading saved items.
		this.id = nID;
		this.time = nTime;
		this.imageID = nImage;
	}
	
}
