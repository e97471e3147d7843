/*
 * Holds the vehicle details of one report as a plain bean with a getter and setter per field, so a
 * JSON mapper can fill it. ReportManager.getReportDetail parses the unzipped content column into
 * it, and ReportDataCollector starts one with the VIN and vehicle name.
 */
package com.draronex.appcore.report;

/**
 * The content of a report (stored gzipped as JSON in diag_report.content).
 */
public class DiagnosticReportDetail {
    private String vehicleName;
    private String vehicleNumber;
    private String vehicleYear;
    private String vin;
    private String reportName;
    /**
     * Mileage is a bare number and unit is an int code kept beside it; nothing in this class
     * converts between units, so read the two together.
     */
    private float mileage;
    private int unit;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
