package com.melmeren.empowernetworking.jobs;

import com.branoza.prospectus.R;
import com.melmeren.empowernetworking.JobTestBase;
import com.melmeren.empowernetworking.activities.MainActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends JobTestBase {
    @Test
    public void signIn_showsDashboard() {
        MainActivity_ main = signIn();
        waitFor(() -> main.findViewById(R.id.dashboard_profile_name) != null);
        assertEquals("Anna Schmidt", text(main, R.id.dashboard_profile_name));
    }
}
