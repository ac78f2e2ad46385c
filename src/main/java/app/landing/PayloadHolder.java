/*
 * Plain holder for two package groups, installed and not installed, each kept as a count beside a
 * JSONArray of packages.
 */
package app.landing;

import org.json.JSONArray;

public class PayloadHolder {
    /**
     * Counts are set independently of the arrays, so nothing here keeps a count equal to its
     * array's length.
     */
    public int installCount;
    public JSONArray installPackages;
    public int notInstallCount;
    public JSONArray notInstallPackages;

    public int getInstallCount() {
        return installCount;
    }

    public JSONArray getInstallPackages() {
        return installPackages;
    }

    public int getNotInstallCount() {
        return notInstallCount;
    }

    public JSONArray getNotInstallPackages() {
        return notInstallPackages;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public void setInstallPackages(JSONArray installPackages) {
        this.installPackages = installPackages;
    }

    public void setNotInstallCount(int notInstallCount) {
        this.notInstallCount = notInstallCount;
    }

    public void setNotInstallPackages(JSONArray notInstallPackages) {
        this.notInstallPackages = notInstallPackages;
    }
}
