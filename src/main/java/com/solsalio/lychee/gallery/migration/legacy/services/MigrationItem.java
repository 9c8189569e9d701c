package com.solsalio.lychee.gallery.migration.legacy.services;

/**
 * One file of the legacy library, read from a row of its database: where the file and its
 * temporary copy lie, the name it had, and the folder it is moved to.
 */
class MigrationItem {

    private final int id;
    private final String sourcePath;
    private final String name;
    private final String tempPath;
    private final String outputDirectory;

    MigrationItem(int id, String sourcePath, String name, String tempPath, String outputDirectory) {
        this.id = id;
        this.sourcePath = sourcePath;
        this.name = name;
        this.tempPath = tempPath;
        this.outputDirectory = outputDirectory;
    }

    /**
     * The row id in the legacy database.
     */
    int getId() {
        return id;
    }

    String getSourcePath() {
        return sourcePath;
    }

    String getTempPath() {
        return tempPath;
    }

    /**
     * The folder the file is moved to.
     */
    String getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * The stored file name (NAME column), which carries the file's extension. The migration saves
     * the file under it, and the gallery tells the media type by that extension.
     */
    String getName() {
        return name;
    }
}
