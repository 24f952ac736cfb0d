package unnamed;

import android.graphics.Bitmap;
import android.os.Debug;

/**
 * The Memory Manager provides memory metrics and checks whether an
 * external allocation (such as a bitmap) is likely to fit into the
 * remaining heap.
 * 
 * Gist: Call MemoryManager.logCurrentStats(); often and see what you can learn
 */
public class MemoryManager {

	// intended use:  enables this object to regulate a specific additional amount
	// 		of memory to held by this system given a request to it's callers utilization
	//		of memory resources beyond measured usage of either the VM or NHAS
	private static long additionalThresholdBytes = 0;
	
	private static long targetVmHeapSize = 0;
	
	// testing use:  enable this object to substitute it's own value for the NHAS in the calculations below
	private static long artificialNhas = 0;
	
	/**
	 * The artificial value replaces the real native heap only when it is positive. A value of 0
	 * restores the real figure.
	 */
	private static long getNativeHeapAllocated() {
		return ( artificialNhas > 0 ? artificialNhas : Debug.getNativeHeapAllocatedSize());
		
	}
	
	/**
	 * Negative values are rejected. A value of 0 turns the substitute off.
	 */
	public static void setArtificialNhas(long n) {
		if ( n < 0 ) {
			throw new IllegalArgumentException("n cannot be negative");
		}
		
		artificialNhas = n;
		
		Logger2.info(
			String.format(
		  		"Memory::setArtificalNHAS() - Now using artificial NHAS of %d bytes for calculations.",
		  		n));
	}
	
	public static void setAdditionalThresholdBytes(long n) {
		if ( n < 0 ) {
			throw new IllegalArgumentException("n cannot be negative");
		}
		
		additionalThresholdBytes = n;
		
		Logger2.info(
			String.format(
		  		"Memory::setAdditionalThresholdBytes() - Additional threshold is now %d bytes.",
		  		n));
	}
	
	/**
	 * A value of 0 or anything below totalMemory leaves the real totalMemory in use.
	 */
	public static void setTargetVmHeapSize(long n) {
		if ( n < 0 ) {
			throw new IllegalArgumentException("n cannot be negative");
		}
		
		targetVmHeapSize = n;
		
		Logger2.info(
			String.format(
		  		"Memory::setTargetVMHeapSize() - Target VM heap size is now %d bytes.",
		  		n));
	}
	
	/**
	 * This only asks the VM to collect. It gives no guarantee that anything is freed.
	 */
	public static void requestGc() {
		System.gc();
	}
	
	/**
	 * Calculate if an indicated positive allocation will succeed before attempting
	 * to allocate externally the memory.
	 * 
	 * @return true if allocation is recommended as successful, false if not...
	 */
	public static boolean isExternalAllocRecommended(long n) {
		Runtime r = Runtime.getRuntime();
		
		long mT = r.totalMemory();
		long mM = r.maxMemory();
		long NHAS = getNativeHeapAllocated();
		long threshold = LOW_MEMORY_THRESHOLD + additionalThresholdBytes;
		// The VM heap is counted as at least the target size, reserving room for expected growth.
		long mTInEffect = ( mT < targetVmHeapSize ? targetVmHeapSize : mT );
		
		// For example, with mM 64MB, an effective mT of 40MB, NHAS 10MB and threshold 512K, up to
		// 13.5MB is recommended.
		boolean rval = (mTInEffect + NHAS + n + threshold ) <= mM;
		
		if ( ! rval ) {
			Logger2.warn(
				String.format(
				  "Memory::externalAllocRecommended() - mTE %d (mT %d) + NHAS %d + n %d + threshold %d (=%d) >= mM %d (%d available)",
				  mTInEffect, mT, NHAS, n, threshold, (mT+NHAS+n+threshold), mM, (mM-(mT+NHAS+threshold)) ));				
		}
			
		return rval;
	}
	
	/**
	 * Calculate if an indicated positive allocation will succeed before attempting
	 * to allocate externally the memory.
	 * 
	 * @return true if allocation is recommended as successful, false if not...
	 */
	public static boolean isBitmapRecommended(int w, int h, Bitmap.Config c) {
		long n = estimateBitmapBytes(w, h, c);
		return isExternalAllocRecommended(n);
	}
	
	// Assistant Methods:
	
	/**
	 * Estimates the number of bytes a bitmap of the given size and config needs.
	 */
	public static long estimateBitmapBytes(int w, int h, Bitmap.Config c) {
		int bpp;
		// Any other config counts as 32 bits per pixel.
		switch(c) {
		case ALPHA_8:
			bpp = 8;
			break;
		case RGB_565:
		case ARGB_4444:
			bpp = 16;
			break;
		default:
		case ARGB_8888:
			bpp = 32;
			break;
		}
		
		// For example, 1024x768 ARGB_8888 gives 3,145,728 + 4,096 = 3,149,824 bytes.
		long n = w * h * (bpp/8) + 4*1024; // extra 4K for booking and unaccounted
		
		return n;
	}
	
	/**
	 * This method will do a best effort to log a summary of memory statistics
	 * for this process.
	 */
	public static synchronized void logCurrentStats() {
		// Failures while gathering or logging go to Logger2.error and never reach the caller.
		try {
			Runtime r = Runtime.getRuntime();

			long mM = (long)Math.max(0.000001f, r.maxMemory());
			long mT = r.totalMemory(), mF = r.freeMemory();

			long realNHAS = Debug.getNativeHeapAllocatedSize();
			
	
			// line formatter
			Logger2.info(
				String.format(
					  "Memory::logCurrentStats()\n" +
					  "  Memory Statistics::\n" +
					  "      Total Heap Utilization: %.1f%%, VM Alloc Utilization: %.1f%%, Threshold Utilization: %.1f%%\n" +
					  "      Raw VM available: %.3fMB, Bitmap+Threshold available: %.3fMB, Recommended Bitmap: %.3fMB\n" +
					  "      (mT: %d  mF: %d  mM: %d  NHAS: %d  aNHAS: %d  NHFS: %d  TT: %d  TH: %d)",
					  
					  // totals
					  getHeapUtilization() * 100.0f, (mT / (float)mM) * 100.0f, (( LOW_MEMORY_THRESHOLD + additionalThresholdBytes )/(float)mM ) * 100.0f, 
					  // available
					  getRawVmAvailable() / 1048576f, getBitmapThresholdAvailable() / 1048576f, getRecommendedBitmapBytes() / 1048576f,
					  
					  // details
					  mT, mF, mM, realNHAS, artificialNhas, Debug.getNativeHeapFreeSize(), (LOW_MEMORY_THRESHOLD+additionalThresholdBytes), targetVmHeapSize));
			
		} catch (Exception ex) {
			Logger2.error("Memory::logCurrentStats() - Exception", ex);
		}
	}
	
	// Logger Assistant

	public static final long LOW_MEMORY_THRESHOLD = 512*1024; // 512K 
	
	/**
	 * This is the VM heap plus native heap as a fraction of max memory. It can exceed 1.
	 */
	public static float getHeapUtilization() {
		Runtime r = Runtime.getRuntime();
		long mM = (long)Math.max(0.000001f, r.maxMemory());
		
		long mT = r.totalMemory();
		long NHAS = getNativeHeapAllocated();
		
		return (mT+NHAS) / (float)mM;
	}
	
	/**
	 * Get amount of VM Heap available for creation of bitmaps and non heap
	 * related content (native store).
	 * 
	 * @return bytes remaining available to VM Heap
	 */
	public static long getRawVmAvailable() {
		Runtime r = Runtime.getRuntime();
		long mM = r.maxMemory();
		long mT = r.totalMemory();
		long mF = r.freeMemory();
		long NHAS = getNativeHeapAllocated();
			
		// Free space inside the current VM heap is added back. No threshold is subtracted.
		return (mM - (mT+NHAS) + mF);
	}
	
	/**
	 * Get amount of VM Heap available for creation of bitmaps and non heap
	 * related content (native store).
	 * @return bytes remaining available to VM Heap, less any threshold for low memory management
	 */
	public static long getBitmapThresholdAvailable() {
		Runtime r = Runtime.getRuntime();
		long mM = r.maxMemory();
		long mT = r.totalMemory();
		long NHAS = getNativeHeapAllocated();
			
		// This can be negative when usage plus threshold already exceeds max memory.
		return (mM - (mT+NHAS+LOW_MEMORY_THRESHOLD+additionalThresholdBytes));
	}
	
	/**
	 * Like {@link #getBitmapThresholdAvailable()}, but counts the VM heap as at least
	 * the target VM heap size.
	 * 
	 * @return available to VM alloc heap; -less- -threshold-; # of bytes you'd like to scale back to
	 */
	public static long getRecommendedBitmapBytes() {
		Runtime r = Runtime.getRuntime();
		long mM = r.maxMemory();
		long mT = Math.max(r.totalMemory(), targetVmHeapSize);
		long NHAS = getNativeHeapAllocated();
		
		// A negative result is the number of bytes to scale back by, with the VM heap counted as
		// at least the target size.
		return (mM - (mT+NHAS+LOW_MEMORY_THRESHOLD+additionalThresholdBytes));
	}

}
