/*
 * Copies resources packed with the bundle onto the file system: copyFile writes one named resource
 * into a directory, and extractZip unpacks a zip resource into one. Both find resources through
 * the class loader of the class they are given and create missing target directories. Neither
 * overwrites a file that already exists. Both report I/O problems by printing them rather than
 * throwing.
 */
package com.torvilor.appproxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarHelper {

	public JarHelper() {

		final Class bindingClass = this.getClass();
		final String bindingSimpleName = bindingClass.getSimpleName();

		final URL url = bindingClass.getResource(bindingSimpleName+".class");
		final String path = url.toString();

		// Check if it's in a jar package
		int index = path.indexOf("com");
		if (index >= 0) {
			String jarPath = path.substring(0, index);

		} 
	}

	public static void copyFile(final Class bindingClass, final String srcDir, final String destDir, final String fileName) {

		try {

			File destinationDir = new File(destDir);

			if (!destinationDir.isDirectory()) {
				destinationDir.mkdirs();
			}

			final File destinationFile = new File(destDir+"/"+fileName);

			// createNewFile returns true only when it created the file, so an existing copy is
			// left untouched.
			if (destinationFile.createNewFile()) {

				String srcPath = null;
				// A null srcDir means the resource sits at the root of the class loader.
				if (srcDir != null) {

					srcPath = srcDir+"/"+fileName;

				} else {

					srcPath = fileName;

				}

				/* Location of the file */
				InputStream srcStream = bindingClass.getClassLoader().getResourceAsStream(srcPath);

				if (srcStream == null) {

					System.out.println("~~~~~~~~~~~~ unable to mount src file - "+srcDir);
					return;

				}

				FileOutputStream destinationStream = new FileOutputStream(destinationFile);

				// The buffer size comes from available(); when that reports zero, nothing is
				// copied and the newly created file stays empty.
				int size = srcStream.available();

				if (size <= 0) {

					System.out.println("~~~~~~~~~~~~ srcStream is empty!");

				} else {

					byte[] buffer = new byte[size];

					int dataSize = 0;

					// read returns -1 at the end of the stream, which ends the copy.
					while ((dataSize = srcStream.read(buffer)) > 0) {

						destinationStream.write(buffer, 0, dataSize);

					}

				}

				destinationStream.close();

				srcStream.close();

			} else {

				System.out.println("~~~~~~~~~~~~ dest file exists = "+destinationFile.getCanonicalPath());

			}

		} catch (IOException e) {

			System.out.println("~~~~~~~~~~~~ confirmFile io exception - "+e.toString());

		}			

	}

    public static void extractZip(final Class bindingClass, final String jarName, final String destDir) {

    	try {

    		File destinationDir = new File(destDir);

    		if (!destinationDir.isDirectory()) {
    			destinationDir.mkdirs();
    		}

        	// Location of the file 
            InputStream srcStream = bindingClass.getClassLoader().getResourceAsStream(jarName);

            if (srcStream == null) {

                System.out.println("~~~~~~~~~~~~ unable to mount src file - "+jarName);
                return;

            }

    		ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(srcStream));

    		if (zipStream != null) {

    			final byte[] buffer = new byte[1024];

    			int count;

    			ZipEntry zipEntry;

    			while ((zipEntry = zipStream.getNextEntry()) != null) {

    				if (zipEntry.isDirectory()) {

    					// Entry names are resolved relative to destDir; for example, an entry
    					// payload/run.sh becomes destDir/payload/run.sh.
    					File dir = new File(destDir+"/"+zipEntry.getName());
    					if (!dir.exists()) {

    						dir.mkdirs();

    					} else {

    						// An entry that already exists ends the whole extraction, so a
    						// repeated run leaves earlier files as they are.
    						break;

    					}

    				} else {

    					File destinationFile = new File(destDir+"/"+zipEntry.getName());

    					if (!destinationFile.exists()) {

    						FileOutputStream fileStream = new FileOutputStream(destinationFile);

    						// A ZipInputStream returns -1 at the end of the current entry, so this
    						// loop copies exactly one entry.
    						while ((count = zipStream.read(buffer, 0, buffer.length)) > -1) {
    							fileStream.write(buffer, 0, count);
    						}

    						fileStream.close();

    						zipStream.closeEntry();

    					} else {

    						break;

    					}

    				}

    			}

    			zipStream.close();

    		} else {

                System.out.println("~~~~~~~~~~~~ unable to mount zip file");

    		}

		} catch (IOException e) {

			System.out.println("~~~~~~~~~~~~ confirmFile io exception - "+e.toString());

		} 

    }

}
