/*
 * Background loader that synchronously fetches the kid profiles that can still be added to one
 * class of a school, and brackets the fetch with profiler start and end marks under one shared
 * label.
 */
package com.ixrevik.konnect.c1.activities.classroom.add_students;

import android.content.Context;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;

import java.util.List;

public class AddStudentLoader extends GenericAsyncTaskLoader {

    private String schoolId;
    private String classId;

    public AddStudentLoader(Context c, String schoolId, String classId) {
        super(c);
        this.schoolId = schoolId;
        this.classId = classId;
    }
    
    @Override
    public Object loadInBackground() {
        AppProfiler.getInstance().markS("AddStudentLoader:loadInBackground");
        // The returned list becomes the loader result, which the model turns into grid cells in
        // readDataFromLoaderObject.
        List<KidProfileResponse> cons = ResponseLoader.getClassStudentsToAddResponseSync(this.schoolId, this.classId);
        AppProfiler.getInstance().markE("AddStudentLoader:loadInBackground", true);
        return cons;
    }
}
