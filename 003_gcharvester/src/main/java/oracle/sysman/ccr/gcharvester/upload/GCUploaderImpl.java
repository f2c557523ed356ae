/*
 * Writes each target's collection results to a temporary XML file, then hands the batch of files
 * to a background executor that uploads each file through an OCM endpoint, trying each file up to
 * three times. uploadCollectionResults pairs the i-th result list with the i-th GCContext from the
 * global context list, so the two must line up by index. A shared counter tracks queued batches:
 * each upload task decrements it when it ends, and ensureUploadIsComplete polls it every ten
 * seconds for up to about twelve hours. The callback gets false when XML writing fails or any file
 * fails to upload, and true otherwise.
 */
package oracle.sysman.ccr.gcharvester.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.perf.GCHarvesterPerf;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDAO;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.ccr.gcharvester.util.NetworkUtil;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class GCUploaderImpl implements GCUploader {
	private static final int MAX_THREADS = 5;
	private static final String INSTANCE_HOME = "INSTANCE_HOME";
	/**
	 * Relative path of the upload scratch area, resolved later against the INSTANCE_HOME system
	 * property.
	 */
	private static final String UPLOAD_TMP_DIR =  "sysman" + File.separator+ "ocm" + File.separator+ "harvester" + File.separator
			+ "tmp";
    private static final Category sLog = Category.getInstance(GCUploaderImpl.class.getName());
    /**
     * One static single-thread executor is shared by every instance, so batches upload strictly
     * one after another in submission order; ensureUploadIsComplete may replace it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Number of batches submitted by this instance whose task has not yet reached its finally
     * block; incremented after submission and decremented by GCUploadRunnable.run.
     */
    private AtomicInteger activeThreadCount = new AtomicInteger();
    
    /**
     * Returns true for every input and never consults collectionInfo.
     */
    public boolean shouldCollectConfigMetricData(GcCollectionInfo collectionInfo) throws HarvesterException {
    	return true;
    }

    /**
     * converts CollectionResultList list to XML file and uploads it to harvester server.
     * Each CollectionResultList is for a single target. 
     * Now it is only for harvester purpose. the target is base for Harvester. 
     * Once the harvester upload is completed it calls the callback with true if upload is success or false 
     * @param collectionResults
     * @param callback
     */
    public void uploadCollectionResults(List collectionResults, boolean incrementalUpdate, UploadCallBack callback, Connection connection)
            throws HarvesterException {
    	// Reports failure through the callback only when XML writing fails; on success the
    	// background task calls the callback instead.
    	boolean uploadErrorOccurred = false;
		try {
			if (sLog.isDebugEnabled()) { 
				sLog.debug("Inside GCUploaderImpl.uploadCollectionResults");
				sLog.debug("isComplete: "+ incrementalUpdate);
				sLog.debug("collectionResults.size: "+ collectionResults.size());
			}
            ArrayList<File> fileList = new ArrayList<File>();
            ArrayList<GCContext> gcContextList = new ArrayList<GCContext>();
            GCContextList contextList = GCContextManager.getGCContextList();
            List contxtList = contextList.gcContextList();
            GCContext contxt = null;
            File file = null;
            for (int i = 0; i < collectionResults.size(); i++) {
                CollectionResultList collectionResultList = (CollectionResultList) collectionResults.get(i);
                // The context at index i must belong to result list i; a shorter context list
                // raises IndexOutOfBoundsException, which none of the catch blocks below handle,
                // so it propagates without the callback being called.
                contxt = (GCContext) contxtList.get(i);
                // Makes this target's context the current one before its XML file is written.
                contextList.setCurrentGCContext(contxt);
                file = getXMLFile(collectionResultList.getObjectBaseFilename(), collectionResultList
                        .getObjectBaseSubDir());
    			if (sLog.isDebugEnabled()) { 
    				sLog.debug("Writing XML File: "+ file);
    				sLog.debug("CollectionResultList.target: "+ collectionResultList.getTargetInstance());
    				sLog.debug("CollectionResultList.getCollectionName(): " + collectionResultList.getCollectionName());
    				sLog.debug("CollectionResultList.getCollectionTSwTZ: "+ collectionResultList.getCollectionTSwTZ());
    				sLog.debug("contxt.getClientKey: "+ contxt.getClientKey());
    				sLog.debug("contxt.getOrgId: "+ contxt.getOrgId());
    				sLog.debug("contxt.getHostName: "+ contxt.getHostName());
    				sLog.debug("contxt.getOracleHome: "+ contxt.getOracleHome());
    				sLog.debug("contxt.getOracleConfigHome: "+ contxt.getOracleConfigHome());
    			}
                // The incremental flag is inverted before it is passed to the writer.
                new XMLUploadWriter(file.getAbsolutePath(), collectionResultList, !incrementalUpdate,
                        true).write();
                fileList.add(file);
                gcContextList.add(contxt);
            }
            // The file and context lists stay index-aligned and are owned by the task from here
            // on.
            GCUploadRunnable r = new GCUploadRunnable(fileList, gcContextList, callback, connection);
            executor.execute(r);
            int activeCount = activeThreadCount.incrementAndGet();
            if (sLog.isDebugEnabled()) {
                sLog.debug("Harvester Upload Thread added #: " +activeCount);
            }

        } catch (FileNotFoundException e) {
        	uploadErrorOccurred = true;
        	HarvesterUtil.logErrorMessage(sLog, e, "XML file creation failed");
        	throw new HarvesterException("XML file creation failed", e);
        } catch (IOException e) {
        	uploadErrorOccurred = true;
        	HarvesterUtil.logErrorMessage(sLog, e, "XML file creation failed");
        	throw new HarvesterException("XML file creation failed", e);
		} catch (SAXException e) {
        	uploadErrorOccurred = true;
        	HarvesterUtil.logErrorMessage(sLog, e, "XML file creation failed");
        	throw new HarvesterException("XML file creation failed", e);
		} finally {
			// The finally runs before the HarvesterException leaves the method, so the callback
			// sees false before the caller sees the exception.
			if (uploadErrorOccurred) {
				callback.callback(false);
			}
		}
		

    }

	/**
	 * Polls the batch counter every 10 seconds; 12 * 60 * 6 = 4320 loops of 10 s each is 43,200 s,
	 * or 12 hours, before it gives up.
	 */
	public void ensureUploadIsComplete() {
		try {
			if (sLog.isDebugEnabled()) {
				sLog.debug("Check All threads are completed or not");
			}
			boolean continueWaiting = true;
			int loopCount = 0;
			while (continueWaiting) {
				loopCount++;
				if (sLog.isDebugEnabled()) {
					sLog.debug("Checking in while loop: " + loopCount);
				}
				boolean isAllUploadCompleted = false;
				if (activeThreadCount.get() <= 0) {
					isAllUploadCompleted = true;
				}

				if (isAllUploadCompleted) {
					continueWaiting = false;
					if (sLog.isDebugEnabled()) {
						sLog.debug("All upload thread have finished the job");
					}
					continue;
				}

				if (loopCount > 12 * 60 * 6) { //if 12 hours have passed then exit now.

					if (sLog.isDebugEnabled()) {
						sLog
								.debug("Lot of time spend waiting for upload to complete. Now shuting down uploader");
					}
					// shutdownNow interrupts the running upload and drops queued batches; a fresh
					// executor is created so that later uploads can still be submitted.
					executor.shutdownNow();
					executor = Executors.newSingleThreadExecutor();
					continueWaiting = false;
					continue;

				}
				try {
					// An interrupt only shortens this sleep; the loop keeps waiting.
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					//ignore
				}
			}
		} finally {
			// Resets the counter to zero even after a timeout with batches still outstanding, so
			// the next round starts its count fresh.
			activeThreadCount = new AtomicInteger();//re init for next use
		}
	}

    /**
     * Builds INSTANCE_HOME/sysman/ocm/harvester/tmp, adding subDir only when deletion is enabled;
     * if the property is unset, the path starts with the text "null".
     */
    private File getXMLFile(String fileBaseName, String subDir) throws IOException {
        String instanceHome = System.getProperty(INSTANCE_HOME);
        String tmpDir = instanceHome + File.separator + UPLOAD_TMP_DIR;
        if(GCHarvesterEnv.canDeleteFiles()) {
          tmpDir = tmpDir + File.separator + subDir;
        } 
        File tmpParentDir = new File(tmpDir);
        // The result of mkdirs is not checked; if the directory cannot be made, createTempFile
        // throws IOException.
        if (!tmpParentDir.exists()) {
            tmpParentDir.mkdirs();
        }
        // createTempFile inserts a unique number between the base name and ".xml" and requires a
        // base name of at least three characters.
        return File.createTempFile(fileBaseName , ".xml", tmpParentDir);
    }

    /**
     * delete collection data from the central upload location.
     */
    public void cleanCollectionData() {
        // Scans only subdirectories named 0 through 10, deleting their files one level deep and
        // then the directory itself; files placed directly in tmp are left alone.
        for(int i = 0; i < 11; i++) {
            String uploadDirStr = System.getProperty(INSTANCE_HOME) + File.separator  + UPLOAD_TMP_DIR
                    + File.separator + i;
            File uploadDirHandle = new File(uploadDirStr);
            if(uploadDirHandle.exists()) {
            String fileList[] =uploadDirHandle.list();
            if(fileList != null) {
	            for(int j = 0; j < fileList.length; j++) {
	                deleteFile(new File(FileSpec.catfile(new String[] { uploadDirStr,
	                        fileList[j] })));
	              }
            }
            deleteFile(uploadDirHandle);
            }
        }
    }

    /**
     * When deletion fails, System.gc() gives unreachable streams a chance to release their file
     * handles before the single retry; if that also fails, deletion is deferred to JVM exit.
     */
    private static void deleteFile(File file) {
        if( file.exists() ) {
            if(!file.delete()) {
                System.gc();
                if(!file.delete()) {
			file.deleteOnExit();
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can decrement the enclosing instance's activeThreadCount.
     */
    class GCUploadRunnable implements Runnable {
        private ArrayList<File> files;
        private ArrayList<GCContext> gcContextList;
        private UploadCallBack callBack;
        private Connection connection;
		private static final int MAX_ATTEMPT = 3;

        GCUploadRunnable(ArrayList<File> files, ArrayList<GCContext> gcContextList, UploadCallBack callBack, Connection connection) {
            super();
            this.files = files;
            this.gcContextList = gcContextList;
            this.callBack = callBack;
            this.connection = connection;
        }

        /**
         * Stops at the first file that fails all attempts; the remaining files are not uploaded,
         * but every file in the batch is still passed to deleteFiles.
         */
        public void run() {
            boolean uploadError = false;
            try {
                File file = null;
                GCContext contxt = null;
                boolean fileUploaded = false;
                for (int i = 0; i < files.size(); i++) {
                    file = files.get(i);
                    contxt = gcContextList.get(i);
                    fileUploaded = uploadFile(file, contxt);
                    if(!fileUploaded) { //set flag to true and return
                    	uploadError = true;
                    	GCHarvesterPerf.incrementPerf("perf_tg_upl_fail", 1);
                    	break;
                    }
                }
            } catch (Throwable e) {
            	uploadError = true;
            	HarvesterUtil.logErrorMessage(sLog, e, "Unexpected exception in upload");
            } finally {
                try {
                	deleteFiles();
                    // The callback receives true only when every file in the batch was uploaded.
                    callBack.callback(!uploadError);
               	} catch (Throwable e) {
                	HarvesterUtil.logErrorMessage(sLog, e, "Unexpected exception in finally of upload");
                }
                
    			// This decrement is what ensureUploadIsComplete waits for; if it were skipped,
    			// that method would wait the full 12 hours.
    			int activeCount = activeThreadCount.decrementAndGet();
    			if (sLog.isDebugEnabled()) {
    				sLog.debug("Harvester Upload thread job completed active count #: " +activeCount);
    			}

            }
			if (sLog.isDebugEnabled()) {
				sLog.debug("Upload thread job completed");
			}
        }

		/**
		 * Tries up to MAX_ATTEMPT times with no pause between attempts; for example, two failures
		 * followed by a success return true. The endpoint is fetched lazily and reused, so an
		 * attempt whose endpoint lookup failed fetches it again on the next pass.
		 */
		private boolean uploadFile(File file, GCContext contxt) {
			OCMEndPoint endPoint = null;
			boolean isUploadSuccess = false;
			for(int i = 1; i <= MAX_ATTEMPT; i++) {
				try {
					if (endPoint == null) {
						endPoint = NetworkUtil.ocmEndPoint();
					}
					if (sLog.isDebugEnabled()) {
						sLog.debug("Uploading File: "+ file);
						sLog.debug("contxt.getClientKey: "+ contxt.getClientKey());
						sLog.debug("contxt.getOrgId: "+ contxt.getOrgId());
						sLog.debug("contxt.getHostName: "+ contxt.getHostName());
						sLog.debug("contxt.getOracleHome: "+ contxt.getOracleHome());
						sLog.debug("contxt.getOracleConfigHome: "+ contxt.getOracleConfigHome());
					}

					endPoint.sendContent(file, contxt.getClientKey(), contxt.getOrgId(), contxt.getHostName(),
							contxt.getOracleHome(), contxt.getOracleConfigHome(), "GC");
					isUploadSuccess = true;
					if (sLog.isDebugEnabled()) {
						sLog.debug("Upload Successfull");
					}
					break;
				} catch (Exception e) {
					if (sLog.isDebugEnabled()) {
						sLog.debug("Upload failed in attempt " + i, e);
					}
					// Only the last failed attempt logs at error level; earlier attempts log at
					// debug level only.
					if(i == MAX_ATTEMPT) {
						sLog.error("GC OCM Harvester: "+ MAX_ATTEMPT + "attempts to upload failed for file: " +file.getAbsolutePath()+ " Exception: "+ e);
					}
				}
			}
			return isUploadSuccess;
		}

        
        private boolean registrationChanged(GCContext contxt) throws HarvesterException {
            return RegistrationDAO.isPendingRegistration(contxt.getRegistrationId(), connection);
        }

        /**
         * Uses the same canDeleteFiles switch that decides in getXMLFile whether files go into a
         * subdirectory; when it is off, the files stay on disk.
         */
        private void deleteFiles() {
            if(!GCHarvesterEnv.canDeleteFiles()) {
              if (sLog.isDebugEnabled()) {
                sLog.debug("Returning without deleting the file");
              }
              return;
            }
               
            Iterator fileIterator = files.iterator();
            File file = null;
            while (fileIterator.hasNext()) {
                file = (File) fileIterator.next();
                if (sLog.isDebugEnabled()) {
                    sLog.debug("Deleting file: " + file);
                }
                deleteFile(file);
            }

        }
    }
}
