/*
 * Builds one string per visible mobile cell and reports whether that set matches the one stored
 * last time. isCellSetUnchanged calls collectCellIds. collectCellIds uses getAllCellInfo on API 17
 * and above, formatted by getCellInfo, and the older getCellLocation below that. The new set
 * always replaces the one in CellStore. Any failure, such as missing permission, no telephony
 * service or no data, stores an empty set and returns false. Entries are bracketed comma lists,
 * and on the newer path they are prefixed with a radio letter.
 */
package com.zalrotix.core.geofencing.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.__.tracker.CellStore;

class CellInfoCollector {
	/**
	 * Returns null when there is no telephony service, no location permission or no cell data. It
	 * returns an empty list when cells are present but none has a usable identity.
	 */
	private static List<String> collectCellIds(Context context) {
		List<String> result = new ArrayList<>();
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return null;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Either fine or coarse location permission passes here, though isCellSetUnchanged has
			// already required fine location before calling.
			if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && !PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				return null;
			}

			// getAllCellInfo can return null, which is treated the same as failure.
			List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
			if (allCellInfo == null) {
				return null;
			}
			getCellInfo(result, allCellInfo);

		}
		else {
			// On the legacy path, a CellLocation of any other subclass yields an empty list rather
			// than null.
			CellLocation cellLocation = telephonyManager.getCellLocation();
			if (cellLocation != null) {
				if (cellLocation instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
					// A base station id of -1 means unknown, so the cell is skipped; otherwise the
					// entry reads "[bsid,lat,lon,sid,nid]".
					if (cdmaCellLocation.getBaseStationId() != -1) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("[");
						stringBuilder.append(cdmaCellLocation.getBaseStationId()).append(",")
								.append(cdmaCellLocation.getBaseStationLatitude()).append(",")
								.append(cdmaCellLocation.getBaseStationLongitude()).append(",")
								.append(cdmaCellLocation.getSystemId()).append(",")
								.append(cdmaCellLocation.getNetworkId()).append("]");
						result.add(stringBuilder.toString());
					}

				} else if (cellLocation instanceof GsmCellLocation) {
					GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
					if (gsmCellLocation.getCid() != -1) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("[");
						// Legacy GSM entries read "[lac,cid,psc]" with no radio prefix, so they
						// never equal the entries built by getCellInfo for the same cell.
						stringBuilder.append(gsmCellLocation.getLac()).append(",")
								.append(gsmCellLocation.getCid()).append(",")
								.append(gsmCellLocation.getPsc()).append("]");
						result.add(stringBuilder.toString());
					}
				}
			} else {
				return null;
			}
		}
		return result;
	}

	/**
	 * Appends to result rather than returning a list. Cells whose primary identity is UNAVAILABLE
	 * are skipped, as are radio types other than LTE, CDMA, GSM and WCDMA.
	 */
	private static void getCellInfo(List<String> result, List<CellInfo> allCellInfo) {
		for (CellInfo cellInfo : allCellInfo) {
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("[");
			if (cellInfo instanceof CellInfoLte) {
				CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
				CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
				if (cellIdentityLte.getCi() == CellInfo.UNAVAILABLE) {
					continue;
				}
				stringBuilder.append("l ").append(cellIdentityLte.getMcc()).append(",")
						.append(cellIdentityLte.getMnc()).append(",")
						.append(cellIdentityLte.getCi()).append(",")
						.append(cellIdentityLte.getPci()).append(",")
						.append(cellIdentityLte.getTac());
				// Below Android N the EARFCN is omitted, giving "[l mcc,mnc,ci,pci,tac]"; from N
				// on, ",earfcn" is appended before the bracket.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					stringBuilder.append("]");
				} else {
					stringBuilder.append(",").append(cellIdentityLte.getEarfcn()).append("]");
				}

			} else if (cellInfo instanceof CellInfoCdma) {
				CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
				CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
				if (cellIdentityCdma.getBasestationId() == CellInfo.UNAVAILABLE) {
					continue;
				}
				stringBuilder.append("c ").append(cellIdentityCdma.getNetworkId()).append(",")
						.append(cellIdentityCdma.getSystemId()).append(",")
						.append(cellIdentityCdma.getBasestationId()).append(",")
						.append(cellIdentityCdma.getLatitude()).append(",")
						.append(cellIdentityCdma.getLongitude()).append("]");
			} else if (cellInfo instanceof CellInfoGsm) {
				CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
				CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
				if (cellIdentityGsm.getCid() == CellInfo.UNAVAILABLE) {
					continue;
				}
				stringBuilder.append("g ").append(cellIdentityGsm.getMcc()).append(",")
						.append(cellIdentityGsm.getMnc()).append(",")
						.append(cellIdentityGsm.getLac()).append(",")
						.append(cellIdentityGsm.getCid());
				// From Android N, GSM entries also carry BSIC and ARFCN.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					stringBuilder.append("]");
				} else {
					stringBuilder.append(",").append(cellIdentityGsm.getBsic()).append(",").append(cellIdentityGsm.getArfcn()).append("]");
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
				CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
				CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
				if (cellIdentityWcdma.getCid() == CellInfo.UNAVAILABLE) {
					continue;
				}
				stringBuilder.append("w ").append(cellIdentityWcdma.getMcc()).append(",")
						.append(cellIdentityWcdma.getMnc()).append(",")
						.append(cellIdentityWcdma.getLac()).append(",")
						.append(cellIdentityWcdma.getCid()).append(",")
						.append(cellIdentityWcdma.getPsc());
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					stringBuilder.append("]");
				} else {
					stringBuilder.append(",").append(cellIdentityWcdma.getUarfcn()).append("]");
				}
			} else {
				// The continue skips the add, so an unrecognised cell type leaves no half-built
				// "[" entry.
				continue;
			}
			result.add(stringBuilder.toString());
		}
	}

	/**
	 * Returns true only when the new cell set equals the stored one. The stored set is overwritten
	 * on every call, including failures.
	 */
	static boolean isCellSetUnchanged(Context context, CellStore positionAlgorithmStatus) {
		Set<String> newSet = new HashSet<>();
		int checkSelfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		// Fine location is required here specifically; coarse alone resets the stored set and
		// returns false.
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission) {
			positionAlgorithmStatus.setCells(newSet);
			return false;
		}

		List<String> cellIds = collectCellIds(context);
		if (cellIds == null) {
			positionAlgorithmStatus.setCells(newSet);
			return false;
		}

		newSet.addAll(cellIds);
		Set<String> previousSet = positionAlgorithmStatus.getCells();
		// The new set is saved before comparing, so the next call compares against this reading.
		positionAlgorithmStatus.setCells(newSet);
		// Equal sizes plus containsAll amount to set equality. An empty previous set never counts
		// as unchanged, so the first good reading after a reset returns false. For example, {A,B}
		// then {B,A} gives true, while {A,B} then {A} gives false.
		return previousSet.size() == newSet.size() && !previousSet.isEmpty() && previousSet.containsAll(newSet);
	}
}
