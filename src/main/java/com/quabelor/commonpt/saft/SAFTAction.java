package com.quabelor.commonpt.saft;

/**
 * Generator of the SAF-T PT file of a year. The generation itself is not part of this build yet.
 */
public class SAFTAction {

    private static final SAFTAction instance = new SAFTAction();

    private SAFTAction() {
    }

    public static SAFTAction getInstance() {
        return instance;
    }

    /**
     * Is to write the SAF-T PT file of the year into folder; for now it always fails.
     */
    public void generateXML(Integer year, String folder, String storeXmlPath) {
        throw new UnsupportedOperationException("SAF-T PT generation is not part of this build yet");
    }
}
