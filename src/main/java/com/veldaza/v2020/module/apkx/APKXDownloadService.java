/*
 * Gives the base download service its salt bytes, the alarm receiver name and a Base64 public key
 * string. APKXCheckerActivity and APKXDownloadAlarmReceiver both name this class as their download
 * service.
 */
package com.veldaza.v2020.module.apkx;

import com.stn.apkx.DownloadService;

public class APKXDownloadService extends DownloadService
{
    @Override
    public byte[] getSALT()
    {
        // Placeholder salt; replace with the app's own random bytes
        return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public String getAlarmReceiverClassName()
    {
        // This is the simple class name, with no package prefix.
        return "APKXDownloadAlarmReceiver";
    }

    @Override
    public String getPublicKey()
    {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk9C2jJM54tydvXs9VRHJ2z9qhd+zPz9OWrARoCviTx93G1SYPgF1ScVIcpntCZzgpORavwQ/dvTV+aZEdPGm95i7hILc/j9Yb3C9BsDY6loYyxlSS3VLRBumXePFR/dVh4fMC65q5jrLy3WLc9Yn+s6mvWsTGTO8kbUxso02UqE3Vw4v5RhYDyXOAPlEI+VzLLBW5HO68bAxcXceuzgjAad8WbHcUqpD3vsmkMr2QKUKm7fDJs/O61kD456FpE/TB6VZ5ojJVARZfdoKOBDwExvMnFDXazwScEX3IWrEXL1iWTStnf8Gk+uC2HE6RKI7LFFGgY8GUKPkmf5Nk8We3QIDAQAB";
    }
}
