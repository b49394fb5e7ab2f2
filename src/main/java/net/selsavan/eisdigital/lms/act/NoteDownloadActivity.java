package net.selsavan.eisdigital.lms.act;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.lms.dto.LmsDataCommonDto;

import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.util.PermissionUtility;

/**
 * The lecture, lecture-list and bookmark screens, whose note rows can download: the note starts
 * downloading at once when storage may be written, else again from onRequestPermissionsResult once
 * storage permission is granted.
 */
public abstract class NoteDownloadActivity extends AppCompatActivity {
    private final DownloadDataService downloadDataService = new DownloadDataService(this);
    private final PermissionUtility permissionUtility = new PermissionUtility(this);
    private LmsDataCommonDto toDownloadSelectedDto;

    /**
     * Called by LmsService, on the screens it knows, for a downloadable note (or a file that is
     * neither PDF nor image).
     */
    public void downloadNoteAction(LmsDataCommonDto dataNotes) {
        toDownloadSelectedDto = dataNotes;
        if (permissionUtility.isWriteStorageGranted())
            download();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE && toDownloadSelectedDto != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download();
            } else {
                Toast.makeText(this, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void download() {
        downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
    }
}
