/*
 * Builds the offline map city list on a worker thread from the map manager's province list, then
 * hands the downloaded set to the UI thread. Each city is marked as not downloaded, downloaded or
 * downloading. The results go into the activity's provinces, provinceCities and citiesByName, and
 * provinces and provinceCities must stay aligned index by index. Entries cached in
 * MyApp.getcitys() are then swapped for the fresh beans, with their saved status and description
 * copied over. ShowCitiesTask stores the collected list on the activity, toggles the downloaded
 * section and refreshes the list.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.telvetec.childwatch.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程加载地图数据
 */
public class QueryMapThread implements Runnable {
	/**
	 * Activity whose collections and map manager run() reads and rewrites; it also runs the final
	 * UI task.
	 */
	OfflineMapActivity mapActivity;

	QueryMapThread(OfflineMapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	@Override
	public void run() {

		mapActivity.provinces.clear();// 清空上次加载到的城市列表
		mapActivity.provinceCities.clear();
		// citiesByName is rebuilt below and later used to find the fresh bean for each cached
		// MyApp entry by name.
		mapActivity.citiesByName.clear();
		List<cityBean> alreadyDownMaps = new ArrayList<cityBean>();// 临时存放查询到的已经下载过的地图

		// 获得离线地图数据
		List<OfflineMapCity> downloadOfflineMapCityList = mapActivity.offlineMapManager.getDownloadOfflineMapCityList();
		ArrayList<OfflineMapCity> downloadingCityList = mapActivity.offlineMapManager.getDownloadingCityList();
		ArrayList<OfflineMapProvince> offlineMapProvinceList = mapActivity.offlineMapManager.getOfflineMapProvinceList();

		for (int provinceIndex = 0; provinceIndex < offlineMapProvinceList.size(); provinceIndex++) {
			OfflineMapProvince offlineMapProvince = offlineMapProvinceList.get(provinceIndex);

			cityBean province = new cityBean();
			province.cName = offlineMapProvince.getProvinceName();
			province.code = offlineMapProvince.getProvinceCode();
			// Status 0 marks a province row. Cities start at 1, become 3 when found in the
			// downloaded list, or -2 when found downloading.
			province.status = 0;

			ArrayList<cityBean> sortedCitys = new ArrayList<cityBean>();

			ArrayList<OfflineMapCity> cities = offlineMapProvince.getCityList();

			for (int cityIndex = 0; cityIndex < cities.size(); cityIndex++) {
				OfflineMapCity offlineMapCity = cities.get(cityIndex);

				cityBean city = new cityBean();
				city.cName = offlineMapCity.getCity();
				city.code = offlineMapCity.getCode();
				city.citysize = offlineMapCity.getSize();
				city.status = 1;

				// 遍历DownloadMapCityList查看已经下载过的城市
				for (int downCityIndex = 0; downCityIndex < downloadOfflineMapCityList.size(); downCityIndex++) {
					if (city.cName.equals(downloadOfflineMapCityList.get(downCityIndex).getCity())) {
						city.status = 3;
						alreadyDownMaps.add(city);
						break;
					}
				}
				// 查询Downloading列表
				for (int downingCityIndex = 0; downingCityIndex < downloadingCityList.size(); downingCityIndex++) {
					// This check runs after the downloaded one, so a name found in both lists ends
					// with status -2.
					if (city.cName.equals(downloadingCityList.get(downingCityIndex).getCity())) {
						city.status = -2;
						alreadyDownMaps.add(city);
						break;
					}
				}

				sortedCitys.add(city);
				// Names are the keys, so a later city with the same name replaces the earlier map
				// entry.
				mapActivity.citiesByName.put(city.cName, city);// 保存城市列表便于快速查找
			}

			// A province with one city is listed as that city itself, while one with several
			// cities is listed under its province bean.
			if (sortedCitys.size() != 0) {
				// 直接将北京，上海、天津、重庆市提到最前面
				if (sortedCitys.size() == 1) {
					if (sortedCitys.get(0).cName.startsWith("北京")) {
						// Each insert puts the same index into provinces and provinceCities, so the two
						// lists stay aligned. add(index) throws IndexOutOfBoundsException if the
						// list is shorter than the index, so indexes 1 to 3 need that many entries
						// already present.
						mapActivity.provinces.add(0, sortedCitys.get(0));
						mapActivity.provinceCities.add(0, sortedCitys);
					} else if (sortedCitys.get(0).cName.startsWith("上海")) {
						mapActivity.provinces.add(1, sortedCitys.get(0));
						mapActivity.provinceCities.add(1, sortedCitys);
					} else if (sortedCitys.get(0).cName.startsWith("天津")) {
						mapActivity.provinces.add(2, sortedCitys.get(0));
						mapActivity.provinceCities.add(2, sortedCitys);
					} else if (sortedCitys.get(0).cName.startsWith("重庆")) {
						mapActivity.provinces.add(3, sortedCitys.get(0));
						mapActivity.provinceCities.add(3, sortedCitys);
					} else {
						// 全国地图不加入列表
						if (sortedCitys.get(0).cName.startsWith("全国")) {
							// The nationwide entry is skipped here but stays in citiesByName.
							continue;
						}
						// Example: a one-city province that is neither one of the four fixed names
						// nor the nationwide entry is appended after the existing rows.
						mapActivity.provinces.add(sortedCitys.get(0));
						mapActivity.provinceCities.add(sortedCitys);
					}
				} else if (sortedCitys.size() > 1) {
					// Multi-city provinces are appended in the order the manager returned them.
					mapActivity.provinces.add(province);
					mapActivity.provinceCities.add(sortedCitys);

				}

			}

		}

		// 将已缓存城市列表中的状态与描述复制到新的城市对象上，并替换缓存中的对象
		for (int myCitysIndex = 0; myCitysIndex < MyApp.getcitys().size(); myCitysIndex++) {

			// Each cached bean is matched to the fresh bean by name, and the fresh one takes over
			// its status and description.
			cityBean bean = MyApp.getcitys().get(myCitysIndex);
			cityBean savedBean = mapActivity.citiesByName.get(bean.cName);

			savedBean.status = bean.status;
			savedBean.description = bean.description;

			// Removing the old bean and adding the fresh one at the same index keeps the cache
			// order unchanged.
			MyApp.getcitys().remove(bean);
			MyApp.getcitys().add(myCitysIndex, savedBean);

			// cityBean does not override equals, so contains compares identity and a bean already
			// collected as downloaded or downloading is not added twice.
			if (!alreadyDownMaps.contains(savedBean))
				alreadyDownMaps.add(savedBean);
		}

		// View changes have to run on the main thread, so the result is posted there.
		mapActivity.runOnUiThread(new ShowCitiesTask(this, alreadyDownMaps));

	}

	/**
	 * UI线程，恢复各种UI
	 */
	class ShowCitiesTask implements Runnable {
		/**
		 * Holds the outer thread so the task can reach its activity.
		 */
		QueryMapThread queryMapThread;
		List<cityBean> mList;

		ShowCitiesTask(QueryMapThread queryMapThread, List<cityBean> list) {
			this.queryMapThread = queryMapThread;
			mList = list;
		}

		@Override
		public void run() {

			// The activity keeps a reference to this same list.
			queryMapThread.mapActivity.alreadyDownMaps = mList;// 已经下载过的地图列表

			if (queryMapThread.mapActivity.alreadyDownMaps.size() == 0)
				queryMapThread.mapActivity.showDownloadedMaps(false);
			else
				queryMapThread.mapActivity.showDownloadedMaps(true);
			// The refresh runs after the section visibility is set. The downloaded-maps callback
			// follows only when at least one city was collected.
			queryMapThread.mapActivity.refreshCityList();
			if (queryMapThread.mapActivity.alreadyDownMaps.size() > 0)
				queryMapThread.mapActivity.onDownloadedMapsLoaded();
		}
	}
}
