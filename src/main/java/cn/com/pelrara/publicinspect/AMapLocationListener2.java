/*
 * Keeps the most recent Location in a public field, then forwards it to the map delegate only
 * while its my-location flag is enabled; any Throwable is caught, passed to ho.b and printed.
 */
package cn.com.pelrara.publicinspect;

import android.location.Location;

import com.amap.api.col.ho;
import com.amap.api.mapcore.k;
import com.amap.api.maps.LocationSource;

public class AMapLocationListener2 implements LocationSource.OnLocationChangedListener
{

	private k mapDelegate;
	public Location location;

	public AMapLocationListener2(k mapDelegate)
	{
		this.mapDelegate = mapDelegate;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = location;
		try
		{
			if(mapDelegate.isMyLocationEnabled())
			{
				mapDelegate.a(location);			
			}
		}
		catch(Throwable e)
		{
			ho.b(e, "AMapOnLocationChangedListener", "onLocationChanged");
			e.printStackTrace();
		}
	}
}
