/*
 * Walks the user through granting up to three permissions, one step at a time: overlay drawing,
 * accessibility, and optionally device admin. The intent extras pick the starting step and whether
 * the device admin step is shown. The single button opens the settings screen for the current
 * step. Each onResume re-checks what is already granted, marks finished steps with a tick, moves
 * the step forward and closes the screen once the last needed permission is granted. Back and the
 * up arrow both ask for confirmation before leaving.
 */
package com.lorlario.phonelockapp;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_utilities.Utility;

public class AppPermissionActivity extends AppCompatActivity
{
	
	private String tag = AppPermissionActivity.class.getSimpleName();
	
	private Button mButtonPermission;
	private TextView mTextDescription, mTextFloatWindow, mTextUsageAccess, mTextDeviceAdmin;
	private ImageView mImageFloatingWindow, mImageUsageAccess, mImageDeviceAdmin, mImageFloatDots, mImageUsageDots;
	private LinearLayout mLayoutFloatingWindow, mLayoutUsageAccess, mLayoutDeviceAdmin;
	
	private ActionBar mActionBar;
	
	// permission: 1 = floating window, 2 = accessibility, 3 = device admin
	// fromWhere: 0 = all three steps shown, 1 = device admin step hidden
	private int permission, fromWhere;
	
	/**
	 * Reads the extras and binds views through initGlobe before onResume runs, so the fields
	 * onResume uses are set by then.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Utility.setLanguage(this);
		
		setContentView(R.layout.activity_permission);
		
		setActionBar();
		initGlobe();
	}
	
	/**
	 * The extras must be read first, because setLayout and setText branch on permission and
	 * fromWhere. Here setText runs before setImage, so it draws the step taken from the extra. The
	 * onResume that follows redraws from the step setImage worked out.
	 */
	private void initGlobe()
	{
		readExtras();
		
		mButtonPermission = findViewById(R.id.button_permission);
		
		mTextDescription = findViewById(R.id.text_decsription);
		mTextFloatWindow = findViewById(R.id.text_floating_window);
		mTextUsageAccess = findViewById(R.id.text_usage_access);
		mTextDeviceAdmin = findViewById(R.id.text_device_admin);
		
		mImageFloatingWindow = findViewById(R.id.image_floating_window);
		mImageUsageAccess = findViewById(R.id.image_usage_access);
		mImageDeviceAdmin = findViewById(R.id.image_device_admin);
		
		mImageFloatDots = findViewById(R.id.image_dot_float);
		mImageUsageDots = findViewById(R.id.image_dot_usage);
		
		mLayoutFloatingWindow = findViewById(R.id.layout_floating_window);
		mLayoutUsageAccess = findViewById(R.id.layout_usage_access);
		mLayoutDeviceAdmin = findViewById(R.id.layout_device_admin);
		
		setLayout();
		setText();
		setImage();
		
		// The button acts on the step held at click time, which setImage may have moved forward
		// since the screen opened. A step value of 0, or any value other than 1 to 3, makes the
		// click do nothing.
		mButtonPermission.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				if (permission == 1)
				{
					openFloatPermission();
				}
				else if (permission == 2)
				{
					openAccessibilityPermission();
				}
				else if (permission == 3)
				{
					openDeviceAdminPermission();
				}
			}
		});
	}
	
	/**
	 * A fromWhere value other than 0 or 1 leaves the layout's own visibility as it is.
	 */
	private void setLayout()
	{
		if (fromWhere == 0)
		{
			mLayoutFloatingWindow.setVisibility(View.VISIBLE);
			mLayoutUsageAccess.setVisibility(View.VISIBLE);
			mLayoutDeviceAdmin.setVisibility(View.VISIBLE);
			
			mImageFloatDots.setVisibility(View.VISIBLE);
			mImageUsageDots.setVisibility(View.VISIBLE);
		}
		else if (fromWhere == 1)
		{
			mLayoutFloatingWindow.setVisibility(View.VISIBLE);
			mLayoutUsageAccess.setVisibility(View.VISIBLE);
			// With fromWhere 1 the flow ends after accessibility, so the third row and the dots
			// that lead to it are hidden.
			mLayoutDeviceAdmin.setVisibility(View.GONE);
			
			mImageFloatDots.setVisibility(View.VISIBLE);
			mImageUsageDots.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses the component name held in a static field of RemoteAccessActivity, so that field must
	 * be set before this step is reached.
	 */
	private void openDeviceAdminPermission()
	{
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, RemoteAccessActivity.mComponentName);
		startActivity(intent);
	}
	
	/**
	 * Shows an explanatory dialog first. Only its OK button opens the system accessibility
	 * settings, and the user must turn the service on there.
	 */
	private void openAccessibilityPermission()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_for_admin, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		
		builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void openFloatPermission()
	{
		try
		{
			// Before API 23 the overlay permission is granted at install, and an already granted
			// permission needs no screen, so in both cases the click does nothing. Any exception
			// while launching is caught and ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
			{
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public void setActionBar()
	{
		try
		{
			// getSupportActionBar returns null when the theme has no action bar, and the catch
			// block then absorbs the failed calls.
			mActionBar = getSupportActionBar();
			
			mActionBar.setTitle(R.string.activate_app_lock);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The checks run in step order, and each granted one overwrites permission, so the last
	 * granted step wins. For example, with overlay and accessibility both granted and fromWhere 0,
	 * permission ends at 3. The screen then finishes if device admin is also active.
	 */
	private void setImage()
	{
		if (Utility.isHaveManageOverlayPermission(this))
		{
			permission = 2;
			mImageFloatingWindow.setImageResource(R.drawable.tick);
			mImageFloatingWindow.setColorFilter(ContextCompat.getColor(this, R.color.accent));
			mTextFloatWindow.setTextColor(getResources().getColor(R.color.accent));
			
			mImageFloatDots.setColorFilter(ContextCompat.getColor(this, R.color.accent));
		}
		
		if (Utility.isHaveAccessibilityPermission(this))
		{
			permission = 3;
			mImageUsageAccess.setImageResource(R.drawable.tick);
			mImageUsageAccess.setColorFilter(ContextCompat.getColor(this, R.color.accent));
			mTextUsageAccess.setTextColor(getResources().getColor(R.color.accent));
			
			mImageUsageDots.setColorFilter(ContextCompat.getColor(this, R.color.accent));
			
			// Accessibility is the last step when device admin is hidden, so granting it completes
			// the flow.
			if (fromWhere == 1)
			{
				finish();
			}
		}
		
		// The device admin check runs only when that step is shown.
		if (fromWhere == 0)
		{
			if (RemoteAccessActivity.mDevicePolicyManager.isAdminActive(RemoteAccessActivity.mComponentName))
			{
				mImageDeviceAdmin.setImageResource(R.drawable.tick);
				mImageDeviceAdmin.setColorFilter(ContextCompat.getColor(this, R.color.accent));
				mTextDeviceAdmin.setTextColor(getResources().getColor(R.color.accent));
				
				finish();
			}
		}
	}
	
	/**
	 * Draws the current step in white and loads its description. It does not reset the other rows,
	 * so ticks set by setImage stay in place.
	 */
	@SuppressLint("SetTextI18n")
	private void setText()
	{
		if (permission == 1)
		{
			mButtonPermission.setText(R.string.set_now);
			mTextDescription.setText(R.string.floating_window_text);
			mTextFloatWindow.setTextColor(getResources().getColor(R.color.white));
			mImageFloatingWindow.setImageResource(R.drawable.permission1_white);
		}
		else if (permission == 2)
		{
			mButtonPermission.setText(R.string.set_now);
			mTextDescription.setText(R.string.usage_access_text);
			mTextUsageAccess.setTextColor(getResources().getColor(R.color.white));
			mImageUsageAccess.setImageResource(R.drawable.permission2_white);
		}
		else if (permission == 3)
		{
			mButtonPermission.setText(R.string.activate);
			mTextDescription.setText(R.string.device_admin_text);
			mTextDeviceAdmin.setTextColor(getResources().getColor(R.color.white));
			mImageDeviceAdmin.setImageResource(R.drawable.permission3_white);
		}
	}
	
	/**
	 * Missing extras leave both fields at 0: all three steps are shown, and no step is chosen
	 * until setImage finds a granted permission.
	 */
	private void readExtras()
	{
		if (getIntent().getExtras() != null)
		{
			if (getIntent().hasExtra("permission"))
			{
				permission = getIntent().getExtras().getInt("permission");
			}
			
			if (getIntent().hasExtra("where"))
			{
				fromWhere = getIntent().getExtras().getInt("where");
			}
		}
	}
	
	/**
	 * Runs when the user comes back from a settings screen. setImage runs before setText here, so
	 * any advanced step is drawn at once.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Utility.setLanguage(this);
		
		setLayout();
		setImage();
		setText();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The confirmation dialog is shown without consuming the event, and super still handles
		// the item.
		if (item.getItemId() == android.R.id.home)
		{
			alertForBack();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		alertForBack();
	}
	
	/**
	 * OK closes the dialog and finishes the activity with setup incomplete. Cancel has no listener
	 * and only dismisses the dialog.
	 */
	public void alertForBack()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_for_back, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.setting_not_completed);
		
		builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				finish();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), null);
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
}
