package pl.weldevo.besttabla;

import java.io.File;

/**
 * Global variables class
 * 
 */
public class Globals {
	
	/** Track chosen in a loading window */
	public static File fTrack;
	
	/** Loading status variable */
	public static boolean bFileLoading;
	
    /** Height of one row in the track list */
    public static int nOptionHeight;
    
    /** Height of offset starting list */
    public static int nFilesStartPosition;
}
